/*
 * Binds a list of ListaItem4 entries to item_dl rows in a RecyclerView, each row showing a text
 * and an image that works as a button. The owning screen registers one OnItemClickListener, which
 * the adapter hands to every holder it creates. The holders turn taps on the row or on the image
 * into adapter positions and call the listener with them. Because the adapter reads the caller's
 * list directly, changes to that list appear only after the caller notifies the adapter.
 */
package info.cyvira.pizzuto.cmobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for item_dl rows. It keeps the list it is given, not a copy.
 */
public class listaAdapter4 extends RecyclerView.Adapter<listaAdapter4.ExampleViewHolder>{

    /**
     * Backing list shared with the caller; onBindViewHolder and getItemCount read it on every
     * call.
     */
    private List<ListaItem4> mExampleList;
    private OnItemClickListener mListener;

    /**
     * Set this before rows are created: each holder receives mListener once, in
     * onCreateViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * onItemClick fires for a tap on the whole row and onInsertClick for a tap on the image.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onInsertClick(int position);
    }

    public static class ExampleViewHolder extends RecyclerView.ViewHolder {
        public TextView mTesto;
        public ImageView mButton;

        /**
         * Both click handlers capture the listener passed here, so a holder keeps whatever
         * listener was set when it was created, including null.
         */
        public ExampleViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mButton = itemView.findViewById(R.id.imageViewButtonItemDl);
            mTesto = itemView.findViewById(R.id.tTestoItemDl);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition returns NO_POSITION while a row is being removed or
                        // before layout settles; such taps are dropped rather than passing an
                        // invalid index to the listener.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onInsertClick(position);
                        }
                    }
                }
            });

        }
    }

    public listaAdapter4(ArrayList<ListaItem4> exampleList) {
        mExampleList = exampleList;
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_dl, parent, false);                                                   //inflate layout
        ExampleViewHolder evh = new ExampleViewHolder(v, mListener);

        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, so get stays in range as long
        // as list changes are reported to the adapter.
        ListaItem4 currentItem = mExampleList.get(position);
        holder.mButton.setImageResource(currentItem.getmImageButton());//IMMAGINE BUTTON
        holder.mTesto.setText(currentItem.getTesto());
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return mExampleList.size();
    }

}

/*
 * Binds `ListaItem3` entries into `item_permessi` rows: name, start and end dates, start and end
 * times, ID number, a background colour and a cancel image. Row taps go to `onItemClick` and taps
 * on the cancel image go to `onCancelClick`, each with the row's adapter position. Each holder
 * captures the listener when it is created, so `setOnItemClickListener` has to run before the rows
 * are built. Whether the cancel image responds depends on each item's status text.
 */
package info.cyvira.pizzuto.cmobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class listaAdapter3 extends RecyclerView.Adapter<listaAdapter3.ExampleViewHolder>{

    /**
     * Held by reference from the constructor. The caller updates this list and notifies the
     * adapter.
     */
    private List<ListaItem3> mExampleList;
    private OnItemClickListener mListener;

    /**
     * Holders created before this call keep the listener they were built with, possibly null.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onCancelClick(int position);
    }

    public static class ExampleViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView1,mDataInizio,mDataFine,mMatricola1,mOraInizio,mOraFine,mId;
        public ConstraintLayout mLayout;
        public ImageView mCancella;

        /**
         * A null `listener` makes both click handlers do nothing.
         */
        public ExampleViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mCancella = itemView.findViewById(R.id.bCancellaPERMESSI);
            mTextView1 = itemView.findViewById(R.id.tNominativoListaPERMESSI);
            mLayout = itemView.findViewById(R.id.LayoutItem);
            mDataInizio = itemView.findViewById(R.id.tDallPERMESSI);
            mDataFine = itemView.findViewById(R.id.tAlPERMESSI);
            mMatricola1 = itemView.findViewById(R.id.tMatricolaPERMESSI);
            mOraInizio = itemView.findViewById(R.id.tDallePERMESSI);
            mOraFine = itemView.findViewById(R.id.tAllePERMESSI);
            mId = itemView.findViewById(R.id.tIdPermessi);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Taps that come while the row has no adapter position, such as during
                        // removal, are ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            // Registering this listener makes the image clickable; `onBindViewHolder` then turns
            // that on or off for each item.
            mCancella.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onCancelClick(position);
                        }
                    }
                }
            });

        }
    }

    public listaAdapter3(ArrayList<ListaItem3> exampleList) {
        mExampleList = exampleList;
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_permessi, parent, false);                                                   //inflate layout
        // The holder keeps the `mListener` current at this moment.
        ExampleViewHolder evh = new ExampleViewHolder(v, mListener);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        ListaItem3 currentItem = mExampleList.get(position);

        holder.mCancella.setImageResource(currentItem.getmImageResource());//IMMAGINE BUTTON
        holder.mTextView1.setText(currentItem.getTesto1());//NOMINATIVO
        holder.mDataInizio.setText(currentItem.getDataInizio());//DATA INIZIO
        holder.mDataFine.setText(currentItem.getDataFine());//DATA FINE
        // The item supplies a colour value, not a resource id, and it fills the whole row layout.
        holder.mLayout.setBackgroundColor(currentItem.getColor());
        holder.mMatricola1.setText(currentItem.getMatricola());
        holder.mOraInizio.setText(currentItem.getOraInizio());
        holder.mOraFine.setText(currentItem.getOraFine());

        // `Boolean.parseBoolean` is true only for "true" in any letter case. For example, "TRUE"
        // enables the button, while "yes", "1", an empty string or null disable it.
        if(Boolean.parseBoolean(currentItem.getStatus()))
        {
            // Both branches set the flag explicitly, so a recycled holder does not keep the
            // clickable state of the item it showed before.
            holder.mCancella.setClickable(true);
        }
        else
        {
            holder.mCancella.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return mExampleList.size();
    }

}

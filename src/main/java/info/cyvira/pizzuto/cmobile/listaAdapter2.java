/*
 * Binds a list of `ListaItem2` entries into `item_presenze2` rows: name, start and end times, ID
 * number, team and an image. Each holder is given the listener when it is created. Taps on the
 * whole row and on the image are forwarded to that listener as the row's adapter position. The
 * list is kept by reference, so the caller changes it and notifies the adapter.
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

public class listaAdapter2 extends RecyclerView.Adapter<listaAdapter2.ExampleViewHolder>{

    /**
     * The caller's own list, assigned directly in the constructor and read on every bind and
     * count.
     */
    private List<ListaItem2> mExampleList;
    private OnItemClickListener mListener;

    /**
     * Call this before the `RecyclerView` creates its holders. Each holder captures the listener
     * at creation, so a later change does not reach holders that already exist.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * `onItemClick` receives row taps and `onInsertClick` receives taps on the image.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onInsertClick(int position);
    }

    public static class ExampleViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView1,mInizio,mFine,mSquad,mMatricola1;
        public ConstraintLayout mLayout;
        public ImageView mInsert;

        /**
         * `listener` is captured once here and may be null, in which case both click handlers do
         * nothing.
         */
        public ExampleViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            mInsert = itemView.findViewById(R.id.imageView13);
            mTextView1 = itemView.findViewById(R.id.tNominativoLista);
            mLayout = itemView.findViewById(R.id.LayoutItem);

            mInizio = itemView.findViewById(R.id.tInizio);
            mFine = itemView.findViewById(R.id.tFine);
            mSquad = itemView.findViewById(R.id.tPres);
            mMatricola1 = itemView.findViewById(R.id.tMatricola);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read at tap time. It can be `NO_POSITION` while the row
                        // is being removed or laid out again, and then the tap is dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            mInsert.setOnClickListener(new View.OnClickListener() {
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

    public listaAdapter2(ArrayList<ListaItem2> exampleList) {
        mExampleList = exampleList;
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_presenze2, parent, false);                                                   //inflate layout
        // Passes the current `mListener`, fixing which listener this holder will use from now on.
        ExampleViewHolder evh = new ExampleViewHolder(v, mListener);

        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {

        // `position` indexes the caller's list directly, so it must stay in step with the
        // notifications sent to the adapter.
        ListaItem2 currentItem = mExampleList.get(position);

        holder.mTextView1.setText(currentItem.getTesto1());//NOMINATIVO
        holder.mInizio.setText(currentItem.getInizio());//ORARIO ENTRATA
        holder.mFine.setText(currentItem.getFine());//ORARIO USCITA
        // The item supplies an image resource id, not a bitmap.
        holder.mInsert.setImageResource(currentItem.getmImageResource());
        holder.mMatricola1.setText(currentItem.getMatricola());
        holder.mSquad.setText(currentItem.getSquadra());
    }

    @Override
    public int getItemCount() {
        return mExampleList.size();
    }

}

/*
 * Binds `ListaItem5` entries into `item_registro` rows: reference, date, status, id, user, a
 * button image and a photo decoded from bytes. Only taps on the button image are forwarded, to
 * `onInsertClick`, with the row's adapter position. Each holder captures the listener when it is
 * created, so it must be set before the rows are built. The list is kept by reference and read
 * directly on every bind.
 */
package info.cyvira.pizzuto.cmobile;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class listaAdapter5 extends RecyclerView.Adapter<listaAdapter5.ExampleViewHolder>{

    /**
     * The caller's list, not a copy; changes to it must be followed by adapter notifications.
     */
    private List<ListaItem5> mExampleList;
    private OnItemClickListener mListener;
    /**
     * Affects only holders created after this call.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * This adapter registers a handler only on the button image, and that handler calls
     * `onInsertClick`.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onInsertClick(int position);
    }

    public static class ExampleViewHolder extends RecyclerView.ViewHolder {
        public TextView mData,mRif,mId,mStatus,mUser;
        public ConstraintLayout mLayout;
        public ImageView mButton, mFoto;

        /**
         * No click listener is set on the row itself, so only the button reacts to taps.
         */
        public ExampleViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mButton = itemView.findViewById(R.id.imageViewButtonItemReg);
            mFoto = itemView.findViewById(R.id.imageViewFotoItemReg);
            mRif = itemView.findViewById(R.id.tRiferimItemReg);
            mLayout = itemView.findViewById(R.id.LayoutItemReg);
            mData = itemView.findViewById(R.id.tDataItemReg);
            mId = itemView.findViewById(R.id.tIdItemReg);
            mStatus = itemView.findViewById(R.id.tStausItemReg);
            mUser = itemView.findViewById(R.id.textUsr);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // A tap while the row has no adapter position, for example during removal,
                        // is dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onInsertClick(position);
                        }
                    }
                }
            });

        }
    }

    public listaAdapter5(ArrayList<ListaItem5> exampleList) {
        mExampleList = exampleList;
    }
    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_registro, parent, false);                                                   //inflate layout
        // The holder is built with whichever listener is set at this moment, possibly null.
        ExampleViewHolder evh = new ExampleViewHolder(v, mListener);

        return evh;
    }
    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        ListaItem5 currentItem = mExampleList.get(position);
        holder.mRif.setText(currentItem.getRif());
        holder.mData.setText(currentItem.getData());
        holder.mButton.setImageResource(currentItem.getmImageButton());//IMMAGINE BUTTON
        // The photo bytes are decoded again each time a row is bound. `decodeByteArray` returns
        // null for bytes it cannot decode, and a null bitmap leaves the image view empty.
        holder.mFoto.setImageBitmap(BitmapFactory.decodeByteArray(currentItem.getmImageFoto(), 0 , currentItem.getmImageFoto().length));//IMMAGINE
        holder.mStatus.setText(currentItem.getStatus());
        holder.mId.setText(currentItem.getId());
        holder.mUser.setText(currentItem.getUser());
    }
    @Override
    public int getItemCount() {
        // The row count follows the caller's list size at each call.
        return mExampleList.size();
    }

}

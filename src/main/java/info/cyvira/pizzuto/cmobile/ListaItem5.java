/*
 * List row holding a button image id, raw photo bytes and date, reference, status, id and user
 * strings, all set once by the constructor.
 */
package info.cyvira.pizzuto.cmobile;

public class ListaItem5 {
         private int mImageButton;
         private byte[] mImageFoto ;
         private String mData ;
         private String mRif ;
         private String mStatus;
         private String mId;
         private String mUser;

        /**
         * The photo array is stored as passed and getmImageFoto returns that same array, so a
         * change to it by the caller or by a reader shows up in this item.
         */
        public ListaItem5 (int ImageButton, byte[] ImageFoto, String Data, String Rif, String Status, String Id, String User ) {
            mImageButton=ImageButton;
            mImageFoto=ImageFoto;
            mData=Data;
            mRif=Rif;
            mStatus=Status;
            mId=Id;
            mUser=User;
        }

        public int getmImageButton() {
            return mImageButton;
        }

        public  byte[] getmImageFoto() {
            return mImageFoto;
        }

        public String getData() {
            return mData;
        }

        public String getRif() {
            return mRif;
        }

        public String getStatus() {
            return mStatus;
        }

        public String getId() {
            return mId;
        }

        public String getUser() {
            return mUser;
        }
}

/*
 * Holds one list row: an image resource id, several name, date and time strings, and fixed id and
 * status strings, plus a colour that changeColor can replace later. Every value comes from the
 * constructor.
 */
package info.cyvira.pizzuto.cmobile;

public class ListaItem3 {
        private int mImageResource;
        private String mtesto;
        private String mDataInizio ;
        private String mDataFine ;
    private String mOraInizio ;
    private String mOraFine ;
        private String mMatr;
        private String mData;
        private int mColor;
        private String mId;
    private String mStatus;

        /**
         * Argument order differs from field order: data comes before DataInizio and DataFine, and
         * matr1 sits between DataFine and OraInizio, so callers must match positions exactly.
         */
        public ListaItem3 (int imageResource, String testo1, String data, String DataInizio, String DataFine, String matr1, String OraInizio, String OraFine, int color, String id, String status ) {
            mImageResource = imageResource;
            mtesto=testo1;
            mDataInizio =DataInizio;
            mDataFine =DataFine;
            mMatr=matr1;
            mData=data;
            mOraInizio =OraInizio;
            mOraFine =OraFine;
            mColor=color;
            mId=id;
            mStatus=status;
        }

    /**
     * The only setter; every other value stays as constructed.
     */
    public void changeColor(int color) {mColor=color;}

        public int getmImageResource() {
            return mImageResource;
        }

        public String getTesto1() {
            return mtesto;
        }

        public String getMatricola() {
            return mMatr;
        }

        public String getDataInizio() {
            return mDataInizio;
        }

        public String getDataFine() {return mDataFine;}

        public String getData() {return mData;}

    public String getOraInizio() {
        return mOraInizio;
    }
    public String getOraFine() {return mOraFine;}

    public int getColor() {return mColor;}

    public String getId() {return mId;}

    public String getStatus() {return mStatus;}
}

package info.cyvira.pizzuto.cmobile;

/**
 * Immutable list row. The constructor takes squadra before inizio and fine, an order that differs
 * from the field order.
 */
public class ListaItem2 {
    private int mImageResource;
    private String mtesto;
    private String mInizio ;
    private String mFine;
    private String mMatr;
    private String mSquadra;

    public ListaItem2 (int imageResource, String testo1, String squadra, String inizio, String fine, String matr1) {
        mImageResource = imageResource;
        mtesto=testo1;
        mInizio =inizio;
        mFine=fine;
        mMatr=matr1;
        mSquadra=squadra;
    }

    public int getmImageResource() {
        return mImageResource;
    }

    public String getTesto1() {
        return mtesto;
    }

    public String getMatricola() {
        return mMatr;
    }

    public String getInizio() {
        return mInizio;
    }

    public String getFine() {return mFine;}

    public String getSquadra() {return mSquadra;}
}

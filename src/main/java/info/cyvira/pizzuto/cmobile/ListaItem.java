/*
 * Holds one list row: an image resource id and two strings fixed at construction, plus a presence
 * text and a colour that can be changed later.
 */
package info.cyvira.pizzuto.cmobile;

public class ListaItem {
    private int mImageResource;
    private String mtesto;
    private String mPres;
    private int mColor;
    private String mMatr;

    public ListaItem (int imageResource, String testo1, String pres1, String matr1) {
        mImageResource = imageResource;
        mtesto=testo1;
        mPres=pres1;
        mMatr=matr1;
    }

    public void changeText1(String text) {
        mPres = text;
    }

    /**
     * mColor stays 0 until this is called, since the constructor never sets it.
     */
    public void changeColor1(int color) {mColor=color;}

    public int getmImageResource() {
        return mImageResource;
    }

    public String getTesto1() {
        return mtesto;
    }

    public String getMatricola() {
        return mMatr;
    }

    public String getPres1() {
        return mPres;
    }

    public int getColor() {
        return mColor;
    }
}

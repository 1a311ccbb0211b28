/*
 * Immutable list row pairing an image-button resource id with a text and an id string, all set
 * once by the constructor.
 */
package info.cyvira.pizzuto.cmobile;

public class ListaItem4 {
    private int mImageButton;
    private String mtesto;
    private String mId;

    public ListaItem4 (int ImageButton, String testo, String id ) {
        mImageButton= ImageButton;
        mtesto=testo;
        mId=id;
    }

    public int getmImageButton() {
        return mImageButton;
    }

    public String getTesto() {
        return mtesto;
    }

    public String getId() {
        return mId;
    }

}

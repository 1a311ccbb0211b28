/*
 * Shows the locally stored work sheets from scheda_lav in a RecyclerView, newest first, and opens
 * a dialog filled with every field of the chosen sheet. createExampleList must run before
 * buildRecyclerView because the adapter is built on mExampleList. Each list item keeps its row's
 * _id, so the dialog queries the row again by that key instead of carrying every column in the
 * item. For sheets whose status is TERMINATO, the dialog also shows the measurement section with
 * length, width and height.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Screen listing the rows of the scheda_lav table, newest first; a click on a row's button opens
 * that row's fields in dialog_reg.
 */
public class vis_registro extends AppCompatActivity {

    Button esci;
    Db Db1 = new Db(this);
    SQLiteDatabase dbl;

    Cursor cur = null;

    /**
     * One ListaItem5 per scheda_lav row, in the cursor's order, so adapter positions index
     * straight into it.
     */
    private ArrayList<ListaItem5> mExampleList;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mlayoutManager;
    private listaAdapter5 mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vis_registro);

        esci = findViewById(R.id.bEsciRegistro);
        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The order matters: buildRecyclerView gives mExampleList to the adapter, so the list must
        // already be filled.
        createExampleList();
        buildRecyclerView();

    }// END ON CREATE

    public void createExampleList() {
        dbl = Db1.getReadableDatabase();

        // Columns as in Db: 0 _id, 1 usr, 2 descr, 3 data, 5 status, 7 foto.
        cur = dbl.rawQuery("SELECT * FROM scheda_lav ORDER BY _id DESC", null);
        mExampleList = new ArrayList<>();
        while (cur.moveToNext()) {
            // Each item gets a fixed button drawable, the photo blob, data, descr, status, _id and
            // usr; _id is kept as a string so it can serve directly as the query argument in
            // onInsertClick.
            mExampleList.add(new ListaItem5(R.drawable.ic_baseline_v, cur.getBlob(7), cur.getString(3), cur.getString(2), cur.getString(5), cur.getString(0), cur.getString(1)));
        }
    }// END CREA LISTA

    //ONCLICK Visualizza i dati della scheda
    public void buildRecyclerView() {
        mRecyclerView = findViewById(R.id.RecyclerViewRegistro);
        // setHasFixedSize tells RecyclerView that changes to its items do not change its own size,
        // so it can skip relayout of the parent.
        mRecyclerView.setHasFixedSize(true);
        mlayoutManager = new LinearLayoutManager(this);
        mAdapter = new listaAdapter5(mExampleList);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mlayoutManager);

        mAdapter.setOnItemClickListener(new listaAdapter5.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {

            }
            @Override
            public void onInsertClick(int position) {

                dbl = Db1.getReadableDatabase();
                // The row is read again by primary key, so the dialog gets the columns the list
                // item does not hold, such as ora, note, comune and the worker counts; moveToFirst
                // puts the cursor on that single match.
                cur = dbl.rawQuery("SELECT * FROM scheda_lav where _id=?", new String[]{mExampleList.get(position).getId()});
                cur.moveToFirst();

                // OK and Modifica stay as the layout has them; only Esci is wired.
                final Dialog d2 = new Dialog(vis_registro.this);
                d2.setContentView(R.layout.dialog_reg);

                Button esci = d2.findViewById(R.id.bEsciDialog);
                TextView data = d2.findViewById(R.id.tDataDialog);
                TextView ora = d2.findViewById(R.id.tOraDialog);
                EditText descr = d2.findViewById(R.id.editTextTextMultiLineDescrDialogGiornLav);
                EditText note = d2.findViewById(R.id.editTextTextMultiLineNoteDialog);
                TextView status = d2.findViewById(R.id.tStatusDialog);
                TextView user = d2.findViewById(R.id.tUserDialog);
                EditText comune = d2.findViewById(R.id.editTextTextMultiLineComuneDialogGiornLav);
                EditText localita = d2.findViewById(R.id.editTextTextMultiLineLocalitaDialogGiornLav);
                EditText OTI = d2.findViewById(R.id.editTextTextMultiLineOTIDialogGiornLav);
                EditText OTD = d2.findViewById(R.id.editTextTextMultiLineOTDDialogGiornLav);
                EditText clima = d2.findViewById(R.id.editTextTextMultiLineClimaDialogGiornLav);
                EditText attrezzi = d2.findViewById(R.id.editTextTextMultiLineAttrezzDialogGiornLav);
                ImageView foto = d2.findViewById(R.id.imageView11);

                esci.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d2.cancel();
                    }
                });
                // Indices follow the scheda_lav column order: 4 ora, 8 note, 9 comune, 10
                // localita, 11 and 12 the OTI and OTD worker counts, 13 clima and 14 attrezzature.
                data.setText(cur.getString(3));
                ora.setText(cur.getString(4));
                descr.setText(cur.getString(2));
                note.setText(cur.getString(8));
                status.setText(cur.getString(5));
                user.setText(cur.getString(1));
                comune.setText(cur.getString(9));
                localita.setText(cur.getString(10));
                OTI.setText(cur.getString(11));
                OTD.setText(cur.getString(12));
                clima.setText(cur.getString(13));
                attrezzi.setText(cur.getString(14));
                byte[] imageX = cur.getBlob(7);
                // decodeByteArray turns the stored image bytes into a bitmap; for bytes it cannot
                // decode it returns null, and the view then shows no image.
                foto.setImageBitmap(BitmapFactory.decodeByteArray(imageX, 0, imageX.length));

                // Putting the constant first means a null status just skips the block; columns 17
                // to 19 (lunghezza, larghezza, altezza) are shown only for a finished sheet, and
                // for any other sheet the section keeps the visibility set in the layout.
                if ("TERMINATO".equals(cur.getString(5))) {
                    ConstraintLayout Misure = d2.findViewById(R.id.constraintLayoutDialogGiornLav);
                    EditText lunghezza = d2.findViewById(R.id.editTextTextLunghezzaDialogGiornLav);
                    EditText larghezza = d2.findViewById(R.id.editTextTextLarghezzaDialogGiornLav);
                    EditText altezza = d2.findViewById(R.id.editTextTextAltezzaDialogGiornLav);
                    Misure.setVisibility(View.VISIBLE);
                    lunghezza.setText(cur.getString(17));
                    larghezza.setText(cur.getString(18));
                    altezza.setText(cur.getString(19));
                }

                d2.show();

            }

        });

    }// END CREA LISTA RECYCLE View

}// END CLASS VIS REGISTRO

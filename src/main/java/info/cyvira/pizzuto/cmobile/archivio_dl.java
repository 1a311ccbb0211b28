/*
 * Lists up to 31 of the newest rows of the visiteDl table. Tapping a row's insert action re-reads
 * that whole row by its id and shows six of its columns in a dialog. onCreate fills mExampleList
 * with createExampleList before buildRecyclerView hands that same list to the adapter, so adapter
 * positions index mExampleList directly in getIdX. The list load and each dialog open take turns
 * using the cur field, each closing it before returning.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class archivio_dl extends AppCompatActivity {

    TextView dataVis;
    Button esci;
    public String dataIns;
    /*Context è un riferimento generico all'applicazione, è utilizzato per accedere a risorse del programma (ad esempio
    stringhe o icone) o per richiamare altre attività*/
    Context context = this;
    ContentValues valori = new ContentValues();
    Db Db1 = new Db(this);
    SQLiteDatabase dbl,dbs;
    String usr;

    /**
     * Each use opens a new cursor into this field and closes it when done, so no cursor stays open
     * between calls.
     */
    Cursor cur = null;

    private ArrayList<ListaItem4> mExampleList;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mlayoutManager;
    private listaAdapter4 mAdapter;

    /* Cosa fare quando la pagina viene renderizzata*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_dl);

        esci = findViewById(R.id.bEsciVisRegDl);
        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Must run before buildRecyclerView, which passes mExampleList to the adapter; in the
        // other order the adapter would receive null.
        createExampleList();
        buildRecyclerView();


    }// END ON CREATE

    //Imposto la position preleva l'id della righa su cui ho cliccato
    public String getIdX(int position) {
        // The position comes from the adapter built over this same list, so it picks the item that
        // was tapped.
        ListaItem4 clickedItem = mExampleList.get(position);
        String id = clickedItem.getId();
        return id;
    }


    public void createExampleList() {
        int contatore = 0;

        dbl = Db1.getReadableDatabase();

        cur = dbl.rawQuery("SELECT * FROM visiteDl  ORDER BY _id DESC ", null);
        mExampleList = new ArrayList<>();
        while (cur.moveToNext()) {
            // Only the first 31 rows are kept, and the loop still steps through the rest without
            // adding them. With 40 rows, for example, the 31 highest _id values are listed and 9
            // rows are skipped.
            if (contatore < 31) {
                // Only columns 1 and 0 of the row go into the item; the dialog fetches the other
                // columns again by id.
                mExampleList.add(new ListaItem4(R.drawable.ic_baseline_v, cur.getString(1), cur.getString(0)));
                contatore++;
            }

        }
        cur.close();
    }// END CREA LISTA

    //ONCLICK Visualizza i dati del registro dl
    public void buildRecyclerView() {
        mRecyclerView = findViewById(R.id.RecyclerViewRegDl);
        mRecyclerView.setHasFixedSize(true);
        mlayoutManager = new LinearLayoutManager(this);
        mAdapter = new listaAdapter4(mExampleList);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mlayoutManager);

        mAdapter.setOnItemClickListener(new listaAdapter4.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {

            }
            @Override
            public void onInsertClick(int position) {

                String idx = getIdX(position);
                Log.d("SELEZIONATO  ", "onClick: " + idx);

                dbl = Db1.getReadableDatabase();
                // The id from the list item goes into the WHERE clause, selecting the single
                // visiteDl row whose other columns the list did not keep.
                cur = dbl.rawQuery("SELECT * FROM visiteDl where _id=" + idx, null);
                // Positions the cursor on that row so the getString calls below can read its
                // columns 1 to 6.
                cur.moveToFirst();

                final Dialog d2 = new Dialog(archivio_dl.this);
                d2.setContentView(R.layout.dialog_dl);

                // This button belongs to the dialog layout and hides the activity's esci field
                // inside this handler.
                Button esci = d2.findViewById(R.id.bEsciDialogDl);
                final TextView data = d2.findViewById(R.id.tDataDialogDl);
                final TextView ora = d2.findViewById(R.id.tOraDialogDl);
                final EditText annotazioni = d2.findViewById(R.id.editTextTextMultiLineDialogAnnotazioni);
                final EditText cantiere = d2.findViewById(R.id.editTextTextMultiLineDialogCantiere);
                final EditText localita = d2.findViewById(R.id.editTextTextMultiLineDialogLocalita);
                final EditText firma = d2.findViewById(R.id.editTextTextMultiLineDialogFirma);

                esci.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d2.cancel();
                    }
                });
                data.setText(cur.getString(1));
                ora.setText(cur.getString(2));
                annotazioni.setText(cur.getString(3));
                cantiere.setText(cur.getString(4));
                localita.setText(cur.getString(5));
                firma.setText(cur.getString(6));
                // Closed once the six values are copied into the views, so the dialog does not
                // hold the cursor while it is shown.
                cur.close();


                d2.show();


            }

        });

    }// END CREA LISTA RECYCLE View



// END CLASS VISUALIZZA DL


}

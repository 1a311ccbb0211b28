/*
 * Shows the permessi rows, newest first, that end today or later, and lets the user delete some of
 * them. createExampleList reads each row's start date (column 3) and end date (column 4) as
 * dd-MM-yyyy strings and compares their day, month and year integers with today's. It then builds
 * mExampleList and the count shown in numPerm, and buildRecyclerView wraps that list in a new
 * adapter. A cancel click deletes the row by id and repeats both steps, rebuilding the list,
 * adapter and count from the table.
 */
package info.cyvira.pizzuto.cmobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

public class leggi_permessi extends AppCompatActivity {

    TextView dataVis;
    TextView numPerm;
    Button esci;
    public String dataIns;
    /*Context è un riferimento generico all'applicazione, è utilizzato per accedere a risorse del programma (ad esempio
    stringhe o icone) o per richiamare altre attività*/
    Context context = this;
    ContentValues valori = new ContentValues();
    Db Db1 = new Db(this);
    SQLiteDatabase dbl,dbs;


    Cursor cur = null;
    int tot = 0;

    private ArrayList<ListaItem3> mExampleList;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mlayoutManager;
    private listaAdapter3 mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leggi_permessi);

        esci = findViewById(R.id.bEsciLeggiPermessi);
        numPerm = findViewById(R.id.tNumPermessi);

        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        createExampleList();
        buildRecyclerView();


    }// END ON CREATE

    //Imposto la position preleva l'id della righa su cui ho cliccato
    public String getIdX(int position) {
        // Valid only for the list the current adapter was built over; onCancelClick rebuilds both
        // together, which keeps positions aligned.
        ListaItem3 clickedItem = mExampleList.get(position);
        String id = clickedItem.getId();
        return id;
    }


    public void createExampleList() {
        int contatore = 0;

        dbl = Db1.getReadableDatabase();

        cur = dbl.rawQuery("SELECT * FROM permessi order by _id desc", null);
        mExampleList = new ArrayList<>();

        // Placeholder values; both arrays are replaced for every row before they are read.
        String[] A = {"00","00","0000"};
        String[] C = {"00","00","0000"};
        String[] B;
        //Data di oggi
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // Today's date in the same dd-MM-yyyy form as the stored dates, so the same split on "-"
        // yields day, month and year parts in the same order.
        String date = sdf.format(new Date());

        while (cur.moveToNext()) {


            String Gdal = cur.getString(3);
            String Gal = cur.getString(4);
            String Odalle = cur.getString(5);
            String Oalle = cur.getString(6);
            String inviato = cur.getString(10);

            Log.d("LEGGO GDal ", "GDal-" + Gdal);

            Log.d("LEGGO Gal V", "Gal-" + Gal);
            Log.d("LEGGO Odalle", "Odalle-" + Odalle);
            Log.d("LEGGO Oalle", "Oalle-" + Oalle);

            if (Gal.equals("")){
                Log.d("LEGGO Gal Vuoto", "Gal-" + Gal);
                A= TextUtils.split(Gdal, "-");
            } else {
                Log.d("LEGGO Gal Ok", "A-" + Gal);
                A= TextUtils.split(Gal, "-");
            }


            B = TextUtils.split(date, "-");
            // For an empty start date TextUtils.split returns an empty array; the branch further
            // down then uses today's parts instead, so C is never indexed in that case.
            C= TextUtils.split(Gdal, "-");

            int itemDAL = 0;
            int itemMAL = 0;
            int itemYAL = 0;

            int itemDALLE = 0;
            int itemMALLE = 0;
            int itemYALLE = 0;

            int itemDAO = 0;
            int itemMAO = 0;
            int itemYAO = 0;

            // With no end date the end is taken as today, which always satisfies the end-date test
            // below, so open-ended permits are always listed.
            if (Gal.equals("")){
                itemDAL = Integer.parseInt(B[0].toString());
                itemMAL = Integer.parseInt(B[1].toString());
                itemYAL = Integer.parseInt(B[2].toString());


            } else {
                itemDAL = Integer.parseInt(A[0].toString());
                itemMAL = Integer.parseInt(A[1].toString());
                itemYAL = Integer.parseInt(A[2].toString());
            }

            itemDAO = Integer.parseInt(B[0].toString());
            itemMAO = Integer.parseInt(B[1].toString());
            itemYAO = Integer.parseInt(B[2].toString());


            // Same rule for the start date: empty means today, which makes the row count as
            // already started.
            if (Gdal.equals("")){
                itemDALLE = Integer.parseInt(B[0].toString());
                itemMALLE = Integer.parseInt(B[1].toString());
                itemYALLE = Integer.parseInt(B[2].toString());
            } else {
                itemDALLE = Integer.parseInt(C[0].toString());
                itemMALLE = Integer.parseInt(C[1].toString());
                itemYALLE = Integer.parseInt(C[2].toString());
            }


            // The test below keeps a row only if its end date is today or later. It compares the
            // year first, then the month, then the day. For example, with the same year and month,
            // an end day of 4 against today's day of 5 fails the last clause, and the row is
            // dropped without being counted.
            Log.d("INVIATO", "VALORE:" + inviato);


            // Solo i permessi che terminano oggi o dopo
            if (itemYAL >= itemYAO && (itemYAL != itemYAO || itemMAL >= itemMAO)
                    && (itemYAL != itemYAO || itemMAL != itemMAO || itemDAL >= itemDAO)) {

                // Permesso in corso: evidenziato e non cancellabile
                if (itemYALLE <= itemYAO && (itemYALLE != itemYAO || itemMALLE <= itemMAO)
                        && (itemYALLE != itemYAO || itemMALLE != itemMAO || itemDALLE <= itemDAO)) {
                    // Reached when the start date is on or before today by the same three-step
                    // comparison, for example a start day of 2 against today's day of 5 in the
                    // same month and year. Such rows get no icon, the "False" flag and the fixed
                    // numeric argument, and they skip the branch below.
                    mExampleList.add(new ListaItem3(0, cur.getString(2), cur.getString(8), Gdal, Gal, cur.getString(1), Odalle, Oalle, 1375700357, cur.getString(0), "False"));
                    contatore++;
                    // Skips the shared increment further down, hence the explicit increment just
                    // above.
                    continue;
                }

                // Only a column-10 value of exactly "NO" gives a not-yet-started permit the
                // ic_canc icon and the "true" flag; any other value gives no icon and "False".
                if (inviato.equals("NO")) {
                    Log.d("INVIATO NO", "XXXXXXXXX" + inviato);
                    mExampleList.add(new ListaItem3(R.drawable.ic_canc, cur.getString(2), cur.getString(8), Gdal, Gal, cur.getString(1), Odalle, Oalle, 0, cur.getString(0), "true"));
                } else {
                    Log.d("INVIATO SI", "XXXXXXXXX" + inviato);
                    mExampleList.add(new ListaItem3(0, cur.getString(2), cur.getString(8), Gdal, Gal, cur.getString(1), Odalle, Oalle, 0, cur.getString(0), "False"));
                }
                contatore++;
            }

        }
        cur.close();
        // Counts only the rows that passed the filters, not every row read.
        numPerm.setText("Permessi/ferie Visualizzati: " + contatore);

    }// END CREA LISTA

    //Visualizza i permessi; il click su cancella elimina il permesso selezionato
    public void buildRecyclerView() {
        mRecyclerView = findViewById(R.id.RecyclerViewPERMESSI);
        mRecyclerView.setHasFixedSize(true);
        mlayoutManager = new LinearLayoutManager(this);
        mAdapter = new listaAdapter3(mExampleList);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mlayoutManager);

        mAdapter.setOnItemClickListener(new listaAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onCancelClick(int position) {

                String idx = getIdX(position);

                dbs = Db1.getWritableDatabase();
                // Deletes by _id using the id stored in the tapped item.
                dbs.delete("permessi","_id" + "=" + idx , null);
                mAdapter.notifyDataSetChanged();

                // Re-reading the table and building a new adapter replaces the list the old
                // adapter held, so the deleted row disappears and the count in numPerm updates.
                createExampleList();
                buildRecyclerView();

                Log.d("SELEZIONATO CANCELLA ", "onCancelClick: conto" + idx);
            }
        });

    }

}

/*
 * Shows the presenze rows for the date passed in the "data_scelta" extra, newest first. Buttons
 * narrow the list to rows whose e_u column is "U" or "E", or show them all again. onCreate
 * normalises the date into dataIns, which both list loaders use as a LIKE pattern. Each load
 * replaces mExampleList and updates the count, and buildRecyclerView then builds a new adapter
 * over the new list.
 */
package info.cyvira.pizzuto.cmobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class leggi_presenze extends AppCompatActivity {

    private TextView dataVis, numPres;
    private Button esci,U,E,T;
    public String dataIns;
    /*Context è un riferimento generico all'applicazione, è utilizzato per accedere a risorse del programma (ad esempio
    stringhe o icone) o per richiamare altre attività*/
    Context context = this;
    ContentValues valori = new ContentValues();
    Db Db1 = new Db(this);
    SQLiteDatabase dbl,dbs;
    String[] A;

    Cursor cur = null;
    int tot = 0;

    private ArrayList<ListaItem2> mExampleList;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mlayoutManager;
    private listaAdapter2 mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leggi_pres);

        Intent intent = getIntent();
        String data_scelta = intent.getStringExtra("data_scelta");
        // The extra must hold at least three "-"-separated parts, with the first two numeric;
        // otherwise indexing or parseInt throws here and the activity fails to start.
        A= TextUtils.split(data_scelta, "-");
        // Day and month are zero-padded to two digits before being matched against the data
        // column; for example, parts "5" and "3" become "05" and "03", while the third part is
        // copied unchanged.
        dataIns = String.format("%02d",  Integer.parseInt(A[0])) + "-" + String.format("%02d", Integer.parseInt(A[1])) + "-" +  String.format("%s",  A[2]);





        esci = findViewById(R.id.bEsciLeggiPres);
        U=findViewById(R.id.bUsciteReg);
        E= findViewById(R.id.bEntrateReg);
        T= findViewById(R.id.bTuttiReg);
        dataVis = findViewById(R.id.tLeggiPres);
        numPres = findViewById(R.id.tNumPresRegistro);

        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        U.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createExampleListEU("U");
                buildRecyclerView();
            }
        });

        E.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createExampleListEU("E");
                buildRecyclerView();
            }
        });
        T.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createExampleList();
                buildRecyclerView();
            }
        });

        dataVis.setText(dataIns);

        createExampleList();
        buildRecyclerView();


    }// END ON CREATE


    public void createExampleList() {
        int contatore = 0;

        dbl = Db1.getReadableDatabase();

        Log.d("LEGGO data query", dataIns);
        // The % on both sides makes this a substring match, so any data value that contains
        // dataIns qualifies, including values with text before or after the date.
        cur = dbl.rawQuery("SELECT * FROM presenze where data like ? order by _id Desc", new String[]{"%" + dataIns + "%"});
        mExampleList = new ArrayList<>();
        while (cur.moveToNext()) {
            // Column 11 decides the icon: exactly "SI" shows the check mark, and anything else
            // shows the clock.
            if (cur.getString(11).equals("SI")) {
                mExampleList.add(new ListaItem2(R.drawable.ic_check, cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(2), cur.getString(3)));
            } else {
                mExampleList.add(new ListaItem2(R.drawable.ic_baseline_access_time_24, cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(2), cur.getString(3)));
            }
            contatore++;
        }
        cur.close();
        numPres.setText("Timbrature Registrate : " + contatore);

    }// END CREA LISTA

    public void createExampleListEU(String X) {
        int contatore = 0;

        dbl = Db1.getReadableDatabase();

        Log.d("LEGGO data query e X ", dataIns + "  " + X);
        // Same load as createExampleList, except that e_u must also equal X exactly; the buttons
        // pass "U" or "E".
        cur = dbl.rawQuery("SELECT * FROM presenze where data like ? AND e_u=? order by _id Desc", new String[]{"%" + dataIns + "%", X});
        mExampleList = new ArrayList<>();
        while (cur.moveToNext()) {

            if (cur.getString(11).equals("SI")) {
                mExampleList.add(new ListaItem2(R.drawable.ic_check, cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(2), cur.getString(3)));
            } else {
                mExampleList.add(new ListaItem2(R.drawable.ic_baseline_access_time_24, cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(2), cur.getString(3)));
            }
            contatore++;
        }
        cur.close();
        numPres.setText("Timbrature Registrate : " + contatore);

    }// END CREA LISTA

    //Visualizza le presenze in base alla data
    public void buildRecyclerView() {
        // Called after every load because each load assigns a new list object, and only an adapter
        // created after the load holds that list.
        mRecyclerView = findViewById(R.id.recyclerViewpresenze);
        mRecyclerView.setHasFixedSize(true);
        mlayoutManager = new LinearLayoutManager(this);
        mAdapter = new listaAdapter2(mExampleList);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mlayoutManager);

    }


}// END CLASS LEGGI PRESENZE

/*
 * Uploads the attendance rows of the local presenze table whose inviato is NO, then marks each
 * accepted row as sent. sincronizza reads the rows, lists each one in the text box and starts one
 * background GET per row to scriviTimbrature.php under the base address. Each reply that carries
 * the row id sets that row's inviato to SI and counts toward hiding the progress bar. onCreate
 * runs sincronizza and then shows one of two messages chosen by CC; the OK on either closes the
 * activity.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class sincro extends AppCompatActivity {

    Db Db1 =new Db(this);
    Cursor cur = null;
    SQLiteDatabase dbl,dbs;
    Context context = this;

    private EditText multi;

    private ProgressBar progressBar;

    OkHttpClient client = new OkHttpClient();
    ContentValues valori = new ContentValues();
    private String url_x;
    private String response;
    String CC;
    private int risposte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincro);

        // The base address comes from a static field of MainActivity and is read once here.
        url_x = MainActivity.url_x;

        multi = findViewById(R.id.eTimbratureSincro);
        progressBar = findViewById(R.id.progressBar2);

        client = new OkHttpClient();
        CC = "0";


        progressBar.setVisibility(View.VISIBLE);
        // sincronizza only starts the background requests and returns, so the message below is
        // chosen while replies may still be arriving.
        sincronizza();
        // CC is 1 only when the query found at least one unsent row; otherwise the message says
        // nothing was waiting.
        if (CC=="1"){
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("AGGIORNAMENTO");
        builder1.setMessage("Operazione Completata!");
        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish(); // funziona nell'activity
                    }

                });


        builder1.show();
        }
        else {
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("AGGIORNAMENTO");
            builder1.setMessage("Nessun record in attesa!");
            builder1.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            finish(); // funziona nell'activity
                        }

                    });


            builder1.show();
        }
    }

    private void sincronizza(){

        String Stringa_invio="";
        dbl = Db1.getReadableDatabase();

        // Only rows not yet marked sent are picked; each is switched to SI by its own reply.
        cur = dbl.rawQuery("SELECT * FROM presenze where inviato ='NO'",null);

        String url1 = url_x + "/scriviTimbrature.php?";

        Log.d("PRE_SINCRONIZZA",""+Stringa_invio);
        int conto = cur.getCount();
        Log.d("conto",""+conto);
        multi.append("\n");
        multi.append(" CARICAMENTO PERSONALE   \n");
        multi.append("\n");
        if (conto>0){
            // Columns are read by position from SELECT *, so the presenze table's column order
            // must be id, data, ora, matricola, nominativo, squadra, e_u, motivo, note, gps, usr.
            while (cur.moveToNext()) {
                String id1 = cur.getString(0);
                String data1 = cur.getString(1);
                String ora1 = cur.getString(2);
                String matricola1 = cur.getString(3);
                String nominativo1 = cur.getString(4);
                String squadra1 = cur.getString(5);
                String e_u1 = cur.getString(6);
                String motivo1 = cur.getString(7);
                String note1 = cur.getString(8);
                String gps1 = cur.getString(9);
                String usr1 = cur.getString(10);

                // Each value is percent-encoded with Uri.encode, so spaces, & or = inside a field
                // cannot break the query string; the row id is sent as the last parameter.
                String Stringa_invio1 = url1 + "data=" + Uri.encode(data1) + "&"
                        +"ora=" + Uri.encode(ora1) + "&"
                        +"matricola=" + Uri.encode(matricola1) + "&"
                        +"nominativo=" + Uri.encode(nominativo1) + "&"
                        +"squadra=" + Uri.encode(squadra1) + "&"
                        +"e_u=" + Uri.encode(e_u1) + "&"
                        +"motivo=" + Uri.encode(motivo1) + "&"
                        +"note=" + Uri.encode(note1) + "&"
                        +"gps=" + Uri.encode(gps1) + "&"
                        +"usr=" + Uri.encode(usr1)+ "&"
                        +"id=" + Uri.encode(id1);
                multi.append(matricola1+"  "+data1+"  "+ora1+"\n");
                Log.d("STr",""+Stringa_invio1);
                final String finalStringa_invio = Stringa_invio1;
                // One AsyncTask per row: the request runs off the main thread, and onPostExecute
                // runs back on it, where the progress bar and the database are touched.
                new AsyncTask<Void, Void, String>() {
                    protected String doInBackground(Void... params) {
                        try {
                            // An IOException turns into a null reply, which onPostExecute counts
                            // toward hiding the bar but otherwise ignores.
                            response = RestCall.get(client, ""+finalStringa_invio);
                            Log.d("Response", response);
                        } catch (IOException e) {
                            e.printStackTrace();
                            response = null;
                        }
                        return response;
                    }

                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        // The bar goes once every queued row has had its reply or its failure.
                        if (++risposte == conto) progressBar.setVisibility(View.GONE);
                        if (response == null) {
                            return;
                        }
                        // The reply must hold the row id as its first quoted text. A reply of "17"
                        // in quotes splits into "", "17", "", and row 17 is marked sent. A reply
                        // with no quote leaves the row unsent.
                        String[] A = response.split("\"");
                        if (A.length < 2) return;
                        valori.clear();
                        // A writable handle is opened and closed for each reply that names a row.
                        dbs = Db1.getWritableDatabase();
                        valori.put("inviato", "SI");
                        dbs.update("presenze", valori, "_id=?", new String[]{A[1]});
                        Log.d("UPDATE OK", "" + A[1]);
                        dbs.close();


                    }
                }.execute();
            }
            // Set as soon as the loop has launched all requests, before any reply is handled.
            CC = "1";
        }
        // Closing the cursor and read handle here does not wait for the requests; each reply opens
        // its own writable handle.
        cur.close();
        dbl.close();

    }

}

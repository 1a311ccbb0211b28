/*
 * Serves as the main menu after login. Three buttons open the attendance, leave and work-record
 * submenus, each passing on the user name received in the "usr" extra, and a fourth closes the
 * screen after a confirmation. Every time the screen starts, it pushes local SQLite rows still
 * marked inviato = 'NO' from four tables (presenze, permessi, scheda_lav, visiteDl) to a matching
 * script under MainActivity.url_x. Each row becomes one GET request with its fields as query
 * parameters, run on an AsyncTask. When a reply holds a quoted value, that value is taken as the
 * _id of the row to mark 'SI'. The four sync methods share the cursor, database, ContentValues,
 * client and response fields.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class menu extends AppCompatActivity {
    Button Presenze,Singolo,Esci,Permessi,Registro;
    /**
     * The helper is built together with the activity, and all four sync methods open their
     * readable and writable databases from it.
     */
    Db Db1 = new Db(this);
    Cursor cur = null;
    Context context = this;
    String usr;
    SQLiteDatabase dbl,dbs;
    /**
     * A single ContentValues is reused by every reply handler. It is cleared before each update,
     * and because onPostExecute always runs on the main thread the handlers never interleave.
     */
    ContentValues valori = new ContentValues();
    String CC;
    private String url_x;
    OkHttpClient client = new OkHttpClient();
    /**
     * Every background request writes this field and then returns it, but the reply handlers use
     * their own parameter rather than this field.
     */
    private String response;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.menu );

        // The Presenze and Permessi listeners call toString on this value, so the extra must be
        // present when the activity is started.
        usr=getIntent ().getStringExtra ( "usr" );
        Log.d ( "usr 1","USR:"+usr );
        // The base server address is copied from a static field once at creation, and each sync
        // method appends its own script path to it.
        url_x = MainActivity.url_x;
    Presenze = findViewById ( R.id.bPresenze );
    Singolo = findViewById ( R.id.bSingolo );
    Esci = findViewById ( R.id.bEsci );
    Permessi = findViewById ( R.id.bPermessi );
    Registro = findViewById ( R.id.bRegistro );


        Presenze.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                Intent i = new Intent ( getApplicationContext (), menu_presenze.class );
                i.putExtra ( "usr", usr.toString () );
                startActivity ( i );
            }
        } );

        Permessi.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                Intent i = new Intent ( getApplicationContext (), menu_permessi.class );
                i.putExtra ( "usr", usr.toString () );
                startActivity ( i );
            }
        } );

        Registro.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                Intent i = new Intent ( getApplicationContext (), menu_scheda.class );
                i.putExtra ( "usr", usr );
                startActivity ( i );
            }
        } );


        Esci.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // Only a positive button is set. OK finishes this activity, and any other way of
                // closing the dialog leaves the menu open.
                AlertDialog.Builder aDialog = new AlertDialog.Builder ( menu.this );
                aDialog.setTitle ( "Sicuro di voler uscire !" );
                aDialog.setMessage ( "Una volta uscito bisogna re-inserire login e password" );
                aDialog.setPositiveButton ( "OK", new DialogInterface.OnClickListener () {
                    public void onClick (DialogInterface dialog, int which) {
                        finish ();
                    }
                } );
                aDialog.show ();
            }
        } );
    }

    @Override
    protected void onStart () {
        // Because onStart runs each time the menu becomes visible again, rows that are still
        // unsent are retried on every return. The four syncs run one after another, and each
        // closes the shared cursor and database before the next one reopens them.
        super.onStart ();
       sincronizza();
       sincronizza_Permessi();
       sincronizza_SchedeLav();
        sincronizza_VisiteDl();
        }

    private void sincronizza() {
       String Stringa_invio="";
        dbl = Db1.getReadableDatabase();

        // Only rows not yet confirmed by the server are read. The columns are then read by
        // position, so the indexes below depend on the column order of the presenze table.
        cur = dbl.rawQuery ( "SELECT * FROM presenze where inviato ='NO'", null );
        // The address ends in '?', so the first parameter, data, is appended without a leading
        // '&'.
        String url = url_x+"/scriviTimbrature.php?";
        Log.d ( "PRE_SINCRONIZZA", "" + Stringa_invio );
        int conto = cur.getCount();
        Log.d ("conto", "" + conto);
        // With zero pending rows no request is queued, and the method goes straight to closing the
        // cursor and database.
        if ( conto > 0 ) {
            while (cur.moveToNext ()) {
                // Column 0 is the local row id. It is sent as the id parameter so the server can
                // echo it back in its reply.
                String id = cur.getString (0);
                String data = cur.getString (1);
                String ora = cur.getString (2);
                String matricola = cur.getString (3);
                String nominativo = cur.getString (4);
                String squadra = cur.getString (5);
                String e_u = cur.getString (6);
                String motivo = cur.getString (7);
                String note = cur.getString (8);
                String gps = cur.getString (9);
                String usr = cur.getString (10);
                // Every value passes through Uri.encode, so a note such as "a b&c" is sent as
                // a%20b%26c and cannot split into extra parameters.
                Stringa_invio = url+ "data=" + Uri.encode(data) + "&ora=" + Uri.encode(ora) + "&matricola=" + Uri.encode(matricola) + "&nominativo=" + Uri.encode(nominativo)  + "&squadra=" + Uri.encode(squadra) + "&e_u=" +Uri.encode(e_u)+ "&motivo=" + Uri.encode(motivo) + "&note=" + Uri.encode(note) + "&gps=" + Uri.encode(gps) + "&usr=" + Uri.encode(usr) + "&id=" + Uri.encode(id);
                // Stringa_invio is reassigned on each loop pass, so the anonymous task needs this
                // effectively final copy to capture the URL.
                String finalStringa_invio = Stringa_invio;
                Log.d ("STr", "" + Stringa_invio);

                // One task is created per row. Plain execute() runs these tasks one at a time on
                // the AsyncTask default executor, in row order.
                new AsyncTask<Void, Void, String> () {
                    @Override
                    protected String doInBackground (Void... voids) {

                        try {
                            // This runs off the main thread. An IOException is printed and
                            // reaches onPostExecute as a null reply.
                            response = RestCall.get ( client, "" + finalStringa_invio );

                            Log.d("Response",response);
                        } catch (IOException e) {
                            e.printStackTrace ();
                            response = null;
                        }
                        return response;
                    }
                @Override
                protected void onPostExecute (String response) {
                    super.onPostExecute ( response );
                    // With no reply the row keeps inviato = 'NO' and is sent again on the next
                    // onStart.
                    if ( response == null ) return;
                    // The reply is cut at double quotes, so the id is the text inside the first
                    // pair. For example, ok "42" splits into ["ok ", "42"] and A[1] is "42". A
                    // reply with no quote gives one part and leaves the row unsent.
                    String[] A = response.split ( "\"" );
                    if ( A.length < 2 ) return;
                    valori.clear ();
                    // A writable database is opened for each reply and closed right after its
                    // single update.
                    dbs = Db1.getWritableDatabase ();
                    valori.put ( "inviato", "SI" );
                    // Only the row whose _id equals the returned value is marked; a value that
                    // matches no _id changes nothing.
                    dbs.update ( "presenze", valori, "_id=?", new String[] { A[1] } );
                    Log.d ( "UPDATE OK", A[1] + "" );
                    dbs.close ();
                }
            }.execute ();
                CC = "1";
                }
            }
          // The cursor and database can be closed at once, because each queued task already holds
          // its complete URL string.
          cur.close();
          dbl.close();

    }

    private void sincronizza_Permessi() {
        String Stringa_invio="";
        dbl = Db1.getReadableDatabase();

        // Pending leave rows are read by position in the same way, from the permessi table.
        cur = dbl.rawQuery ( "SELECT * FROM permessi where inviato ='NO'", null );
        String url = url_x+"/scriviPermessi.php?";
        Log.d ( "PRE_SINCRONIZZA P.", "" + Stringa_invio );
        int conto = cur.getCount();
        Log.d ("conto1", "" + conto);
        if ( conto > 0 ) {
            while (cur.moveToNext ()) {
                String id = cur.getString (0);
                String matricola = cur.getString (1);
                String nominativo = cur.getString (2);
                String data_dal = cur.getString (3);
                String data_al = cur.getString (4);
                String ora_da = cur.getString (5);
                String ora_a = cur.getString (6);
                String note = cur.getString (7);
                String data_ins = cur.getString (8);
                String usr = cur.getString (9);
                // Index 10 is skipped. The motivo parameter comes from column 11.
                String motivo = cur.getString (11);
                // Here every parameter, including the first, is written with a leading '&', and id
                // is placed before motivo.
                Stringa_invio = url + "&matricola=" + Uri.encode(matricola) + "&nominativo=" + Uri.encode(nominativo) + "&data_dal=" + Uri.encode(data_dal) + "&data_al=" + Uri.encode(data_al) + "&ora_da=" + Uri.encode(ora_da) + "&ora_a=" + Uri.encode(ora_a) + "&note=" + Uri.encode(note) + "&data_ins=" + Uri.encode(data_ins) + "&usr=" + Uri.encode(usr) + "&id=" + Uri.encode(id) + "&motivo=" + Uri.encode(motivo);

                String finalStringa_invio = Stringa_invio;
                Log.d ("STr", "" + Stringa_invio);

                new AsyncTask<Void, Void, String> () {
                    @Override
                    protected String doInBackground (Void... voids) {

                        try {
                            response = RestCall.get ( client, "" + finalStringa_invio );
                            Log.d("Response",response);
                        } catch (IOException e) {
                            e.printStackTrace ();
                            response = null;
                        }
                        return response;
                    }
                    @Override
                    protected void onPostExecute (String response) {
                        super.onPostExecute ( response );
                        if ( response == null ) return;
                        // The reply is handled as for presenze: the text inside the first pair of
                        // quotes is the _id that is marked 'SI' in permessi.
                        String[] A = response.split ( "\"" );
                        if ( A.length < 2 ) return;
                        valori.clear ();
                        dbs = Db1.getWritableDatabase ();
                        valori.put ( "inviato", "SI" );
                        dbs.update ( "permessi", valori, "_id=?", new String[] { A[1] } );
                        Log.d ( "UPDATE OK", A[1] + "" );
                        dbs.close ();
                    }
                }.execute ();

                CC = "1";
            }
        }
        cur.close();
        dbl.close();

    }


    private void sincronizza_SchedeLav() {
        String Stringa_invio="";
        dbl = Db1.getReadableDatabase();

        // Pending work-sheet rows are read by position, and columns 7 and 16 are not sent.
        cur = dbl.rawQuery ( "SELECT * FROM scheda_lav where inviato ='NO'", null );
        String url = url_x+"/scriviSchede.php?";
        Log.d ( "PRE_SINCRONIZZA Sch.", "" + Stringa_invio );
        int conto = cur.getCount();
        Log.d ("conto2", "" + conto);
        if ( conto > 0 ) {
            while (cur.moveToNext ()) {
                String id = cur.getString (0);
                String usr = cur.getString (1);
                String descr = cur.getString (2);
                String data = cur.getString (3);
                String ora = cur.getString (4);
                String status = cur.getString (5);
                String tipologia = cur.getString (6);
                String note = cur.getString (8);
                String comune = cur.getString (9);
                String localita = cur.getString (10);
                String n_oti = cur.getString (11);
                String n_otd = cur.getString (12);
                String clima = cur.getString (13);
                String attrezzature = cur.getString (14);
                String ddt = cur.getString (15);
                String lunghezza = cur.getString (17);
                String larghezza = cur.getString (18);
                String altezza = cur.getString (19);

                // The measurement columns lunghezza, larghezza and altezza go out under the
                // shorter parameter names lung, larg and alt.
                Stringa_invio = url + "&usr=" + Uri.encode(usr) + "&descr=" + Uri.encode(descr) + "&data=" + Uri.encode(data)+ "&ora=" + Uri.encode(ora)+ "&status=" + Uri.encode(status) + "&tipologia=" + Uri.encode(tipologia)+ "&note=" + Uri.encode(note)+ "&comune=" + Uri.encode(comune)+ "&localita=" + Uri.encode(localita)+ "&n_oti=" + Uri.encode(n_oti)+ "&n_otd=" + Uri.encode(n_otd)+ "&clima=" + Uri.encode(clima)+ "&attrezzature=" + Uri.encode(attrezzature)+ "&ddt=" + Uri.encode(ddt)+ "&lung=" + Uri.encode(lunghezza) + "&larg=" + Uri.encode(larghezza) + "&alt=" + Uri.encode(altezza) + "&id=" + Uri.encode(id) ;


                Log.d ("STr", "" +Stringa_invio ) ;
                String finalStringa_invio = Stringa_invio;

                new AsyncTask<Void, Void, String> () {
                    @Override
                    protected String doInBackground (Void... voids) {
                        try {
                            response = RestCall.get ( client, "" + finalStringa_invio );
                            Log.d("Response",response);
                        } catch (IOException e) {
                            e.printStackTrace ();
                            response = null;
                        }
                        return response;
                    }
                    @Override
                    protected void onPostExecute (String response) {
                        super.onPostExecute ( response );
                        if ( response == null ) return;
                        String[] A = response.split ( "\"" );
                        if ( A.length < 2 ) return;
                        valori.clear ();
                        dbs = Db1.getWritableDatabase ();
                        valori.put ( "inviato", "SI" );
                        // The returned value is matched against _id in scheda_lav.
                        dbs.update ( "scheda_lav", valori, "_id=?", new String[] { A[1] } );
                        Log.d ( "UPDATE OK", A[1] + "" );
                        dbs.close ();
                    }
                }.execute ();

                CC = "1";
            }
        }
        cur.close();
        dbl.close();

    }


    private void sincronizza_VisiteDl() {
        String Stringa_invio="";
        dbl = Db1.getReadableDatabase();

        // Pending visit rows are read by position. Columns 0 to 8 are sent, with column 0 as id.
        cur = dbl.rawQuery ( "SELECT * FROM visiteDl where inviato ='NO'", null );
        String url = url_x+"/scriviVisiteDl.php?";
        Log.d ( "PRE_SINCRONIZZA Sch.", "" + Stringa_invio );
        int conto = cur.getCount();
        Log.d ("conto2", "" + conto);
        if ( conto > 0 ) {
            while (cur.moveToNext ()) {
                String id = cur.getString (0);
                String data = cur.getString (1);
                String ora = cur.getString (2);
                String annotazioni = cur.getString (3);
                String cantiere = cur.getString (4);
                String localita = cur.getString (5);
                String firma = cur.getString (6);
                String gps = cur.getString (7);
                String usr = cur.getString (8);


                // Every value, including firma and gps, is URL-encoded into the query string.
                Stringa_invio = url + "&data=" + Uri.encode(data) + "&ora=" + Uri.encode(ora) + "&annotazioni=" + Uri.encode(annotazioni) + "&cantiere=" + Uri.encode(cantiere)+ "&localita=" + Uri.encode(localita) + "&firma=" + Uri.encode(firma) + "&gps=" + Uri.encode(gps) + "&usr=" + Uri.encode(usr)+  "&id=" + Uri.encode(id) ;

                Log.d ("STr", "" + Stringa_invio );

                String finalStringa_invio = Stringa_invio;
                new AsyncTask<Void, Void, String> () {
                    @Override
                    protected String doInBackground (Void... voids) {
                        try {
                            response = RestCall.get ( client, "" + finalStringa_invio );
                            Log.d("Response",response);
                        } catch (IOException e) {
                            e.printStackTrace ();
                            response = null;
                        }
                        return response;
                    }
                    @Override
                    protected void onPostExecute (String response) {
                        super.onPostExecute ( response );
                        if ( response == null ) return;
                        String[] A = response.split ( "\"" );
                        if ( A.length < 2 ) return;
                        valori.clear ();
                        dbs = Db1.getWritableDatabase ();
                        valori.put ( "inviato", "SI" );
                        // The returned value is matched against _id in visiteDl, so each visit row
                        // is marked only after the server echoes its id.
                        dbs.update ( "visiteDl", valori, "_id=?", new String[] { A[1] } );
                        Log.d ( "UPDATE OK", A[1] + "" );
                        dbs.close ();
                    }
                }.execute ();

                CC = "1";
            }
        }
        cur.close();
        dbl.close();

    }

}

/*
 * Background service that keeps the device's latest location in MainActivity.gpsx and, on a fixed
 * timer, pushes pending attendance rows and the current position to the server over HTTP GET.
 * onCreate picks a location provider, seeds gpsx from the last known fix, registers for updates,
 * reads ANDROID_ID and only then starts the timer. Each tick calls sincronizza and then posizioni.
 * sincronizza reads presenze rows still marked 'NO' through Db, sends one request per row on an
 * AsyncTask and marks a row 'SI' once the reply names its _id. The location callbacks and the
 * timer share gpsx, which posizioni sends as it stands.
 */
package info.cyvira.pizzuto.cmobile;

import android.Manifest;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import static info.cyvira.pizzuto.cmobile.MainActivity.gpsx;

@RequiresApi(api = Build.VERSION_CODES.N)
public class Autostart extends Service implements LocationListener {

    private final Handler handler = new Handler();
    /**
     * Base address for both endpoints; sincronizza appends /scriviTimbrature.php? and posizioni
     * appends /scriviPosizioni.php?.
     */
    protected static String url_x = "https://server.example/public/Check";

    private Timer timer = new Timer();
    String CC;
    private Context ctx;
    private LocationManager locationManager;
    private String provider;

    /**
     * Set to 1 when a location fix arrives, and reset to 0 when a provider is enabled or disabled.
     */
    private int ConGps=0;

    SQLiteDatabase dbl;
    SQLiteDatabase dbs;
    private Geocoder mGeocoder;
    String testoId;

    private String data;
    private String ora;
    private String response;

    OkHttpClient client = new OkHttpClient();

    /**
     * Built with the service as context during field initialisation; every read and write in this
     * class goes through this one helper.
     */
    Db Db1 = new Db(this);
    Cursor cur = null;

    Context context = this;

    /**
     * Shared by every row's onPostExecute; it is cleared before each use so that only inviato is
     * written.
     */
    ContentValues valori = new ContentValues();
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        provider = locationManager.getBestProvider(criteria, false);

        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        // This result replaces the first one; passing true limits the choice to enabled providers,
        // so provider may come back null.
        provider = locationManager.getBestProvider(criteria, true);
        // Without either location permission the method returns here, so no updates are
        // registered, testoId stays unset and the timer is never started.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Abilitare I permessi in Gps ", Toast.LENGTH_SHORT).show();return;
        }
        // With location switched off no provider is enabled, so there is neither a fix nor updates.
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        mGeocoder = new Geocoder(this, Locale.getDefault());
        // Without a last known fix gpsx stays null until the first update or provider callback.
        if (location != null) {
            System.out.println("Provider " + provider + " has been selected.");
            onLocationChanged(location);
        } else {
            Toast.makeText(this, "Abilitare Posizione Gps ", Toast.LENGTH_SHORT).show();
        }
        if (provider != null) {
            // Updates come at most once a second and only after a move of at least one metre, each
            // one going to onLocationChanged.
            locationManager.requestLocationUpdates(provider, 1000, 1, this);
        }
        Toast.makeText(this, "The new Service was Created", Toast.LENGTH_LONG).show();
        Log.d("SERVIZIO CREATO",":OK");

        testoId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Called last so that testoId is already set when the first tick, which runs at once,
        // calls posizioni.
        startService();
    }
    private void startService() {
        // The period is 5000*1800 = 9,000,000 ms, one run every 150 minutes; the zero delay makes
        // the first run start immediately on the Timer thread.
        timer.scheduleAtFixedRate(new mainTask(), 0, 5000*1800);
    }
    private class mainTask extends TimerTask
    {@Override
        public void run() {
            // Both calls only start AsyncTasks and return without waiting for any reply.
            sincronizza();
            posizioni();
        }}
    @Override
    public void onDestroy() {timer.cancel();
        locationManager.removeUpdates(this);
        Toast.makeText(this, "servizio  stopped.", Toast.LENGTH_SHORT).show();
        super.onDestroy();}

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onLocationChanged(Location location) {
        Double lat = location.getLatitude();
        Double lng = location.getLongitude();

        ConGps=1;
        // Double.toString keeps full precision, e.g. 41.9 and 12.5 give "41.9,12.5"; this string
        // is what posizioni sends as gps.
        gpsx=lat.toString() + "," + lng.toString();
        Log.d("GPSX", "" + gpsx);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(this, "Disabled provider " + provider,
                Toast.LENGTH_SHORT).show();
        ConGps=0;
        // Any provider toggle turns gpsx into "no", and posizioni sends that literal until the
        // next fix.
        gpsx="no";
    }
    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(this, "Enabled new provider " + provider,
                Toast.LENGTH_SHORT).show();
        ConGps=0;
        gpsx="no";

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private void sincronizza(){
        String Stringa_invio;
        Stringa_invio="";
            dbl = Db1.getReadableDatabase();
            // The positional getString calls below depend on the column order in Db.onCreate: _id,
            // data, ora, matricola, nominativo, squadra, e_u, motivo, note, gps, usr.
            cur = dbl.rawQuery("SELECT * FROM presenze where inviato ='NO'",null);

        String url1 = url_x + "/scriviTimbrature.php?";

        Log.d("PRE_SINCRONIZZA",""+Stringa_invio);
        int conto=cur.getCount();
        Log.d("conto",""+conto);
        if (conto>0) {while (cur.moveToNext()) {
                String Stringa_invio1;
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

                // Each value is percent-encoded so spaces, ampersands or quotes in names or notes
                // stay inside their parameter; _id is sent so the server can echo it back.
                Stringa_invio1 = url1 + "data=" + Uri.encode(data1) + "&ora=" + Uri.encode(ora1) + "&matricola=" + Uri.encode(matricola1) + "&nominativo=" + Uri.encode(nominativo1) + "&squadra=" + Uri.encode(squadra1) + "&e_u=" + Uri.encode(e_u1) + "&motivo=" + Uri.encode(motivo1) + "&note=" + Uri.encode(note1) + "&gps=" + Uri.encode(gps1) + "&usr=" + Uri.encode(usr1) + "&id=" + Uri.encode(id1);
                Log.d("STr", "" + Stringa_invio1);
                final String finalStringa_invio = Stringa_invio1;

                // The loop does not wait for replies, so the cursor and database are closed below
                // while requests may still be running; each reply opens its own writable database.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            response = RestCall.get(client, "" + finalStringa_invio);
                            Log.d("Response", response);
                        } catch (IOException e) {
                            e.printStackTrace();
                            response = null;
                        }
                        return response;
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        // A failed request leaves the row at 'NO', so it is sent again on the next
                        // tick.
                        if (response == null) {
                            return;
                        }
                        // l'id del record confermato è il primo testo tra doppi apici
                        String[] parts = response.split("\"");
                        // A reply with no double quote yields a single part and the row stays
                        // unsent; e.g. the reply ok "12" splits into ["ok ", "12"] and marks _id
                        // 12.
                        if (parts.length < 2) {
                            return;
                        }
                        valori.clear();
                        dbs = Db1.getWritableDatabase();
                        valori.put("inviato", "SI");
                        dbs.update("presenze", valori, "_id=?", new String[]{parts[1]});
                        Log.d("UPDATE OK", "" + parts[1]);
                        dbs.close();
                    }

                }.execute();
            }
            // Set only when at least one pending row was found.
            CC="1";
        }
        cur.close();
        dbl.close();
    }

    private void posizioni() {

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        // The date is day-month-year with dashes, while ora holds the full Date.toString() text
        // rather than a time alone.
        data = format.format(new Date());
        Date date = Calendar.getInstance().getTime();
        ora=date.toString();

        String url1 = url_x + "/scriviPosizioni.php?";
        String Stringa_invio1;

            // The device is identified by the ANDROID_ID read in onCreate, and gps is whatever
            // gpsx holds when the tick runs, either a "lat,lng" pair or "no" after a provider
            // change.
            Stringa_invio1 = url1 + "disp=" + testoId + "&gps=" + gpsx + "&data=" + data + "&ora=" + ora;
            Log.d("STr", "" + Stringa_invio1);
            final String finalStringa_invio = Stringa_invio1;

            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {

                    try {
                        response = RestCall.get(client, "" + finalStringa_invio);
                        Log.d("Response",  response);
                    } catch (IOException e) {
                        e.printStackTrace();
                        response = null;
                    }
                   return response;
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                }
            }.execute();

        }

}

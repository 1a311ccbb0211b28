/*
 * Checks that rows with inviato NO are posted to the office server and then flagged SI, triggered
 * by menu.onStart, by the sincro screen and by the Autostart service. Most tests start their own
 * OfficeStub, which overwrites the static url_x fields; reset puts back the values captured when
 * the test instance was built, and clears gpsx. Uploads finish off the test thread, so checks go
 * through await, drain or waitFor, which pump the main looper. kept then matches the tab-separated
 * lines the server saved for each endpoint.
 */
package info.cyvira.pizzuto.cmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.location.*;
import android.os.AsyncTask;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import android.widget.EditText;
import java.net.ServerSocket;
import java.util.*;
import java.util.function.Supplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/** Uploads of unsent rows by menu.onStart, sincro and Autostart. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Captured when the test instance is built, before any OfficeStub overwrites the statics.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String url = MainActivity.url_x, aurl = Autostart.url_x;
    private OfficeStub server;

    /**
     * Stops this test's server, if one was started, and restores both URLs and gpsx, so that the
     * next test sees the same statics.
     */
    @After
    public void reset() {
        if (server != null) server.stop();
        MainActivity.url_x = url;
        Autostart.url_x = aurl;
        MainActivity.gpsx = null;
    }

    /**
     * Grants fine location and gives every provider the same last known fix, 45.07,7.68. The
     * service is only created here; it is never started or destroyed.
     */
    static void autostart(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        for (String p : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(p, fix);
        Robolectric.buildService(Autostart.class).create();
    }

    /**
     * Takes alternating column names and values. byte[] values are stored as blobs, and every
     * other value is cast to String.
     */
    private void insert(String table, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof byte[]) v.put((String) kv[i], (byte[]) kv[i + 1]); else v.put((String) kv[i], (String) kv[i + 1]);
        new Db(app).getWritableDatabase().insert(table, null, v);
    }

    /**
     * ora is 08:0 followed by the id, so id "1" gives 08:01. The note "a & b" must reach the
     * server intact.
     */
    private void presenza(String id, String sent) {
        insert("presenze", "_id", id, "data", "01-02-2025", "ora", "08:0" + id, "matricola", "77", "nominativo", "Mario Rossi",
                "squadra", "", "e_u", "E", "motivo", "", "note", "a & b", "gps", "45.07,7.68", "usr", "123", "inviato", sent);
    }

    /**
     * Appends the inviato of every row, table by table, each followed by ;. For example, two sent
     * presenze rows give SI;SI;.
     */
    private String sent(String... tables) {
        StringBuilder s = new StringBuilder();
        for (String t : tables)
            try (Cursor c = new Db(app).getReadableDatabase().rawQuery("SELECT inviato FROM " + t, null)) {
                while (c.moveToNext()) s.append(c.getString(0)).append(';');
            }
        return s.toString();
    }

    /**
     * True when any saved line, once split on tabs, contains every given key=value pair.
     */
    private boolean kept(String endpoint, String... pairs) throws Exception {
        for (String line : server.kept(endpoint))
            if (Arrays.asList(line.split("\t")).containsAll(Arrays.asList(pairs))) return true;
        return false;
    }

    /**
     * Waits up to about 10 s for got to equal want. The assertion then fails with both values
     * shown if it never does.
     */
    private void await(String want, Supplier<String> got) throws Exception {
        OfficeStub.waitFor(() -> want.equals(got.get()));
        assertEquals(want, got.get());
    }

    /**
     * Queues an empty AsyncTask and waits for its onPostExecute on the main looper. execute uses
     * the serial default executor, so AsyncTasks queued earlier with execute have finished by
     * then.
     */
    private void drain() throws Exception {
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
            protected void onPostExecute(Void v) { done[0] = true; }
        }.execute();
        OfficeStub.waitFor(() -> done[0]);
    }

    private ActivityController<menu> menu() {
        return Robolectric.buildActivity(menu.class, new Intent(app, menu.class).putExtra("usr", "123")).setup();
    }

    @Test
    public void menuStartUploadsEachUnsentRow() throws Exception {
        server = new OfficeStub();
        // Row 1 is already SI and must not be posted; row 2 is pending.
        presenza("1", "SI");
        presenza("2", "NO");
        insert("permessi", "matricola", "77", "nominativo", "Rossi", "data_dal", "03-02-2025", "data_al", "04-02-2025", "ore_dalle",
                "08:00", "ore_alle", "12:00", "note", "n", "data_ins", "01-02-2025", "usr", "123", "motivo", "Ferie", "inviato", "NO");
        // A 40000-byte photo blob is sent along with the sheet.
        insert("scheda_lav", "usr", "123", "descr", "Scavo", "data", "01-02-2025", "ora", "09:00", "status", "A", "tipologia", "T",
                "foto", new byte[40000], "note", "n", "comune", "C", "localita", "L", "num_operai_oti", "2", "num_operai_otd", "1",
                "clima", "S", "attrezzature", "P", "ddt", "D1", "inviato", "NO", "lunghezza", "10", "larghezza", "2", "altezza", "1");
        insert("visiteDl", "data", "01-02-2025", "ora", "10:00", "annotazioni", "ok", "cantiere", "C1", "localita", "L",
                "firma", "Bianchi", "gps", "45.07,7.68", "usr", "123", "inviato", "NO");
        // Building the menu runs onStart, which must upload all four tables.
        menu();
        // Five SI values: two presenze rows plus one row in each of the other three tables.
        await("SI;SI;SI;SI;SI;", () -> sent("presenze", "permessi", "scheda_lav", "visiteDl"));
        // id carries the row's _id. Some parameter names differ from the columns: ore_dalle is
        // sent as ora_da, and lunghezza, larghezza and altezza as lung, larg and alt.
        assertTrue(kept("scriviTimbrature", "id=2", "matricola=77", "nominativo=Mario Rossi", "note=a & b", "gps=45.07,7.68", "usr=123"));
        assertFalse(kept("scriviTimbrature", "id=1"));
        assertTrue(kept("scriviPermessi", "id=1", "motivo=Ferie", "ora_da=08:00", "data_al=04-02-2025", "usr=123"));
        assertTrue(kept("scriviSchede", "id=1", "descr=Scavo", "ddt=D1", "lung=10", "larg=2", "alt=1"));
        assertTrue(kept("scriviVisiteDl", "id=1", "firma=Bianchi", "gps=45.07,7.68", "usr=123"));
    }

    @Test
    public void sincroListsAndUploadsUnsentRowsOrSaysNothingWaits() throws Exception {
        server = new OfficeStub();
        presenza("1", "NO");
        presenza("2", "NO");
        // sincro is reached from the Sincro button of menu_presenze.
        menu_presenze parent = Robolectric.buildActivity(menu_presenze.class, new Intent().putExtra("usr", "123")).setup().get();
        parent.findViewById(R.id.bSincro).performClick();
        Intent start = shadowOf(parent).getNextStartedActivity();
        sincro s = Robolectric.buildActivity(sincro.class, start).setup().get();
        String list = ((EditText) s.findViewById(R.id.eTimbratureSincro)).getText().toString();
        // Pending rows are listed one per line as matricola, date and time separated by two
        // spaces.
        assertTrue(list, list.contains("77  01-02-2025  08:01\n77  01-02-2025  08:02"));
        assertEquals("Operazione Completata!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        await("SI;SI;", () -> sent("presenze"));
        assertTrue(kept("scriviTimbrature", "id=1", "note=a & b") && kept("scriviTimbrature", "id=2"));
        // A second sincro started with the same intent finds nothing left and says so.
        Robolectric.buildActivity(sincro.class, start).setup();
        assertEquals("Nessun record in attesa!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void autostartUploadsPresenzeAndPosition() throws Exception {
        server = new OfficeStub();
        presenza("1", "NO");
        autostart(app);
        await("SI;", () -> sent("presenze"));
        // Lets pending AsyncTasks finish before the position post is checked.
        drain();
        assertTrue(kept("scriviTimbrature", "id=1", "matricola=77", "note=a & b") && kept("scriviPosizioni", "gps=45.07,7.68"));
    }

    @Test
    public void autostartFollowsFixesOnlyWhileRunningAndStartsAgain() throws Exception {
        server = new OfficeStub();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ServiceController<Autostart> first = Robolectric.buildService(Autostart.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        // A simulated fix must be stored in MainActivity.gpsx as "lat,lng".
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("45.07,7.68", MainActivity.gpsx);
        // After destroy, a later fix must leave gpsx null. Its timestamp is moved forward, so a
        // null can only mean that the destroyed service no longer receives fixes.
        first.destroy();
        MainActivity.gpsx = null;
        fix.setLatitude(41.1);
        fix.setElapsedRealtimeNanos(5_000_000_000L); // past the 1000 ms update interval
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertNull(MainActivity.gpsx);
        // With location switched off, a freshly created service must still upload the pending row.
        shadowOf(lm).setLocationEnabled(false);
        presenza("1", "NO");
        Robolectric.buildService(Autostart.class).create();
        await("SI;", () -> sent("presenze"));
    }

    @Test
    public void failedOrUnnamedRepliesMarkNothing() throws Exception {
        server = new OfficeStub();
        presenza("1", "NO");
        ActivityController<menu> m = menu();
        await("SI;", () -> sent("presenze"));
        // Waiting for the process to exit makes sure that later uploads cannot reach the stub.
        server.stop();
        server.process.waitFor();
        insert("permessi", "_id", "1", "usr", "123", "inviato", "NO");
        // Restarting the menu tries the new permessi row again, and that row must stay NO.
        m.stop().start();
        drain();
        assertEquals("NO;", sent("permessi"));
        // A local HttpServer answers every path with status 500 and a six-byte body. The post of
        // row 2 must leave it NO, while row 1 stays SI.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            ex.sendResponseHeaders(500, 6);
            ex.getResponseBody().write("errore".getBytes());
            ex.close();
        });
        page.start();
        MainActivity.url_x = "http://127.0.0.1:" + page.getAddress().getPort();
        presenza("2", "NO");
        // sincro is built here with no extras.
        Robolectric.buildActivity(sincro.class).setup();
        drain();
        page.stop(0);
        assertEquals("SI;NO;", sent("presenze"));
    }

    @Test
    public void unreachableServerLeavesRowsUnsent() throws Exception {
        // Binds a free port and then closes it, so connections to that port fail.
        ServerSocket closed = new ServerSocket(0);
        MainActivity.url_x = Autostart.url_x = "http://127.0.0.1:" + closed.getLocalPort() + "/public/Check";
        closed.close();
        presenza("1", "NO");
        menu();
        drain();
        assertEquals("NO;", sent("presenze"));
        autostart(app);
        // Waits until the STr log records a scriviPosizioni attempt, then sleeps and drains, so
        // that the presenze upload has had its chance before NO is checked.
        OfficeStub.waitFor(() -> ShadowLog.getLogsForTag("STr").stream().anyMatch(l -> l.msg.contains("scriviPosizioni")));
        Thread.sleep(200);
        drain();
        assertEquals("NO;", sent("presenze"));
    }
}

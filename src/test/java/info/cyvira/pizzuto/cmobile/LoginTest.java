/*
 * Drives MainActivity through Robolectric. Each test launches it, fills the two fields and clicks
 * Accedi, then checks the personale table, the alert shown and the activity and service started.
 * The first login on an empty table registers the user, and after that only the stored pair is
 * accepted. The last test runs Autostart against a local OfficeStub server and checks that an NFC
 * read in lettura stores the fix Autostart produced.
 */
package info.cyvira.pizzuto.cmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Login from the launcher, and the GPS fix that Autostart keeps for lettura. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // Drops intents queued during launch, so later checks see only what a login started.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    private void login(MainActivity a, String matricola, String password) {
        ((EditText) a.findViewById(R.id.editTextLogin)).setText(matricola);
        ((EditText) a.findViewById(R.id.editTextPassword)).setText(password);
        a.findViewById(R.id.bAccedi).performClick();
        // Runs queued main-looper work, so the dialog or the started activity exists before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    private String rows(String sql) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = new Db(app).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) s.append(c.getString(0)).append('/').append(c.getString(1)).append(';');
        }
        return s.toString();
    }

    /**
     * A refusal must show the given message and start neither the menu nor Autostart.
     */
    private void assertRefused(MainActivity a, String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void firstLoginStoresUserOpensMenuAndStartsService() {
        MainActivity a = launch();
        login(a, "123", "pw");
        assertEquals("123/pw;", rows("SELECT matricola, password FROM personale"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(menu.class.getName() + "/123", next.getComponent().getClassName() + "/" + next.getStringExtra("usr"));
        assertEquals(Autostart.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongCredentialsAreRefused() {
        MainActivity a = launch();
        login(a, "123", "");
        assertRefused(a, "Inserire login e password");
        login(a, "", "pw");
        assertRefused(a, "Inserire login e password");
        // Empty-field refusals return before any database access, so personale is still empty.
        assertEquals("", rows("SELECT * FROM personale"));
        login(a, "123", "pw");
        // These two calls take the menu and service intents of the successful first login off the
        // queue, so the later assertRefused checks find nothing left over.
        shadowOf(a).getNextStartedActivity();
        shadowOf(app).getNextStartedService();
        login(a, "123", "bad");
        assertRefused(a, "Login o password errati");
        login(a, "456", "pw");
        assertRefused(a, "Login o password errati");
        // A correct login after refusals still succeeds, and it adds no second personale row.
        login(a, "123", "pw");
        assertEquals("123", shadowOf(a).getNextStartedActivity().getStringExtra("usr"));
        assertEquals("123/pw;", rows("SELECT matricola, password FROM personale"));
    }

    @Test
    public void autostartFixIsStoredByLettura() throws Exception {
        // The static URLs are saved here and restored in finally, along with clearing gpsx,
        // because static fields live on across tests in the same process.
        String url = MainActivity.url_x, aurl = Autostart.url_x;
        OfficeStub server = new OfficeStub();
        try {
            UploadTest.autostart(app);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            Intent start = new Intent(app, lettura.class).putExtra("EU", "E").putExtra("SQ", "")
                    .putExtra("usr", "123").putExtra("MOTIVO", "");
            // newIntent delivers the tag intent built by PresenzeTest.tag to the lettura screen
            // that was already created, as a second NFC read would.
            Robolectric.buildActivity(lettura.class, start).setup().newIntent(PresenzeTest.tag("77", "Rossi"));
            // The presenze row is not written within the newIntent call, so the test waits through
            // OfficeStub.waitFor until a row appears.
            OfficeStub.waitFor(() -> !rows("SELECT * FROM presenze").isEmpty());
            assertEquals("77/45.07,7.68;", rows("SELECT matricola, gps FROM presenze"));
        } finally {
            server.stop();
            MainActivity.gpsx = null;
            MainActivity.url_x = url;
            Autostart.url_x = aurl;
        }
    }
}

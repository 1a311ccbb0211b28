/*
 * Checks menu navigation with Robolectric. A menu is started with usr u1, a button is clicked, and
 * the intent the screen started is checked for its target class and extras. sub reaches a submenu
 * by clicking through the main menu and starting the submenu from the intent that click produced,
 * so the submenu gets exactly the extras menu passes. The tests also cover the exit confirmation
 * dialog and the date picker that opens leggi_presenze.
 */
package info.cyvira.pizzuto.cmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each menu button opens its screen with the extras it passes. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Idling the looper lets the click's work run; getNextStartedActivity then takes the oldest
     * queued intent, and the class-name check fails the test on a wrong target.
     */
    private static Intent click(Activity a, int id, Class<?> screen) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static menu main() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), menu.class).putExtra("usr", "u1");
        return Robolectric.buildActivity(menu.class, start).setup().get();
    }

    private static <T extends Activity> T sub(int id, Class<T> screen) {
        // Because the submenu starts from the intent that click returned, rather than a new one,
        // it sees usr only if menu forwarded it.
        return Robolectric.buildActivity(screen, click(main(), id, screen)).setup().get();
    }

    @Test
    public void mainMenu() {
        menu m = main();
        assertEquals("u1", click(m, R.id.bPresenze, menu_presenze.class).getStringExtra("usr"));
        assertEquals("u1", click(m, R.id.bPermessi, menu_permessi.class).getStringExtra("usr"));
        assertEquals("u1", click(m, R.id.bRegistro, menu_scheda.class).getStringExtra("usr"));
        m.findViewById(R.id.bEsci).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sicuro di voler uscire !", shadowOf(d).getTitle().toString());
        // The exit button alone does not finish the menu; only the dialog's positive button does.
        assertFalse(m.isFinishing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(m.isFinishing());
    }

    @Test
    public void attendanceMenu() {
        menu_presenze p = sub(R.id.bPresenze, menu_presenze.class);
        assertEquals("u1", click(p, R.id.bPresenze2, menu_nfc.class).getStringExtra("usr"));
        assertEquals("u1", click(p, R.id.bSingoloMenuPres, singolo.class).getStringExtra("usr"));
        assertEquals("u1", click(p, R.id.bSincro, sincro.class).getStringExtra("usr"));
        p.findViewById(R.id.bRegistro).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(2024, 2, 5) picks 5 March, which reaches
        // leggi_presenze as 5-3-2024 with no zero padding.
        d.updateDate(2024, 2, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(leggi_presenze.class.getName(), i.getComponent().getClassName());
        assertEquals("5-3-2024", i.getStringExtra("data_scelta"));
    }

    @Test
    public void leaveMenu() {
        menu_permessi p = sub(R.id.bPermessi, menu_permessi.class);
        Intent perm = click(p, R.id.bPermessAdd, permessi.class);
        // Both leave buttons open permessi; only the pag extra, perm or ferie, tells the two cases
        // apart.
        assertEquals("perm", perm.getStringExtra("pag"));
        assertEquals("u1", perm.getStringExtra("usr"));
        Intent ferie = click(p, R.id.bFerieAdd, permessi.class);
        assertEquals("ferie", ferie.getStringExtra("pag"));
        assertEquals("u1", ferie.getStringExtra("usr"));
        // Here only the target class is checked; no extras of the leggi_permessi intent are
        // asserted.
        click(p, R.id.bPermessiVis, leggi_permessi.class);
    }

    @Test
    public void sheetMenu() {
        menu_scheda s = sub(R.id.bRegistro, menu_scheda.class);
        assertEquals("u1", click(s, R.id.bScheda, scheda_lavoro.class).getStringExtra("usr"));
        assertEquals("u1", click(s, R.id.bSchedaVis, vis_registro.class).getStringExtra("usr"));
        assertEquals("u1", click(s, R.id.bDL, visitaDl.class).getStringExtra("usr"));
    }
}

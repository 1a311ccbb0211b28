/*
 * Tests open the site-visit screen from the card menu as user luca, register visits through its
 * form and dialog, then check the visiteDl rows in the database and the archive list that shows
 * them. The helpers chain together: visit starts the screen, register fills and submits it, query
 * reads the database and list opens the archive.
 */
package info.cyvira.pizzuto.cmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Site visit and visit archive. */
@RunWith(RobolectricTestRunner.class)
public class VisiteTest {
    /**
     * The static GPS string is saved when the test object is built, so a test can change it and
     * reset can put it back, keeping later tests unaffected.
     */
    private final String gps = MainActivity.gpsx;

    @After
    public void reset() {
        MainActivity.gpsx = gps;
    }

    static Activity visit() {
        // The usr extra is what ends up in the usr column, as the expected row with "luca" shows.
        Activity m = Robolectric.buildActivity(menu_scheda.class, new Intent().putExtra("usr", "luca")).setup().get();
        m.findViewById(R.id.bDL).performClick();
        return Robolectric.buildActivity(visitaDl.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    static AlertDialog register(Activity v, String c) {
        int[] ids = {R.id.editTextCantiereDl, R.id.editTextAnnotazioniDl, R.id.editTextLocalitaDl, R.id.editTextFirmaDl};
        // Cantiere gets c and the other three fields get their index before c, so c "A" gives "A",
        // "1A", "2A" and "3A"; an empty c gives "", "1", "2" and "3".
        for (int k = 0; k < 4; k++) ((TextView) v.findViewById(ids[k])).setText(k == 0 ? c : k + c);
        v.findViewById(R.id.bRegistraDl).performClick();
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button and then idling the main looper lets queued work run before
        // the caller checks the dialog or the database.
        a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static String query(Activity v, String sql) {
        // A new Db is opened on each call; stringForQuery returns the first column of the first
        // row as text.
        return DatabaseUtils.stringForQuery(new Db(v).getReadableDatabase(), sql, null);
    }

    static RecyclerView list(Activity v) {
        v.findViewById(R.id.bArchivioDl).performClick();
        Intent i = shadowOf(v).getNextStartedActivity();
        RecyclerView rv = Robolectric.buildActivity(archivio_dl.class, i).setup().get().findViewById(R.id.RecyclerViewRegDl);
        // The list is given a size of 1000 by 2000 so that findViewHolderForAdapterPosition can
        // return bound rows.
        SchedaTest.size(rv, 1000, 2000);
        return rv;
    }

    @Test
    public void visitsAreStoredAndShownNewestFirst() {
        MainActivity.gpsx = "41.1,16.8";
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        for (String c : new String[]{"A", "B"}) {
            Activity v = visit();
            assertEquals("Registrazione eseguita!", shadowOf(register(v, c)).getMessage().toString());
            assertTrue(v.isFinishing());
        }
        Activity v = visit();
        // Every stored visit shares this tail: today's date, the GPS string set above, the user
        // from the intent, and inviato NO.
        String row = "|" + today + "|41.1,16.8|luca|NO";
        assertEquals("A1A2A3A" + row + ",B1B2B3B" + row, query(v, "SELECT group_concat(cantiere||annotazioni||localita"
                + "||firma||'|'||data||'|'||gps||'|'||usr||'|'||inviato) FROM visiteDl ORDER BY _id"));

        RecyclerView rv = list(v);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 0 holds B, the later visit, so the archive lists the newest first.
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(today, SchedaTest.texts(item, R.id.tTestoItemDl).get(0));
        item.findViewById(R.id.imageViewButtonItemDl).performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList(today, "B", "1B", "2B", "3B"), SchedaTest.texts(d, R.id.tDataDialogDl,
                R.id.editTextTextMultiLineDialogCantiere, R.id.editTextTextMultiLineDialogAnnotazioni,
                R.id.editTextTextMultiLineDialogLocalita, R.id.editTextTextMultiLineDialogFirma));
    }

    @Test
    public void emptyCantiereStoresNothing() {
        Activity v = visit();
        assertEquals("Inserire il cantiere", shadowOf(register(v, "")).getMessage().toString());
        assertFalse(v.isFinishing());
        // count(*) comes back as the string "0".
        assertEquals("0", query(v, "SELECT count(*) FROM visiteDl"));
    }

    @Test
    public void archiveKeepsNewest31() {
        Activity v = visit();
        // Rows d1 to d32 carry only a date and are inserted oldest first.
        for (int k = 1; k <= 32; k++) new Db(v).getWritableDatabase().execSQL("INSERT INTO visiteDl(data) VALUES('d" + k + "')");
        RecyclerView rv = list(v);
        assertEquals(31, rv.getAdapter().getItemCount());
        // Scrolling and laying out again makes position 30 bound, since the first layout may not
        // reach it.
        rv.scrollToPosition(30);
        rv.layout(0, 0, 1000, 2000);
        // With 32 rows, newest first and 31 kept, the last position holds d2, so d1, the oldest,
        // is left out.
        assertEquals("d2", SchedaTest.texts(rv.findViewHolderForAdapterPosition(30).itemView, R.id.tTestoItemDl).get(0));
    }
}

/*
 * Drives the leave screens under Robolectric, starting from menu_permessi, and checks what lands
 * in the permessi table of the local Db. Each test reaches its screen by clicking a menu button,
 * so the started intent, which carries usr "capo", is checked as well. The helpers open, form and
 * pick then fill the form through the real date and time dialogs. requestIsStored covers a
 * complete request, badDatesOrNoBadgeStoreNothing covers the two refusals, and
 * listShowsCurrentAndDeletesUnsent seeds rows relative to today and reads them back from the
 * RecyclerView.
 */
package info.cyvira.pizzuto.cmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Leave request (permessi) and leave list (leggi_permessi). */
@RunWith(RobolectricTestRunner.class)
public class PermessiTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * NFC is reported as present before either activity is built. The menu's next started intent
     * must name class c. With badge true, a two-record tag holding "123" and a name is delivered
     * through newIntent after setup, the way a card scan would arrive.
     */
    private Activity open(int button, Class<? extends Activity> c, boolean badge) {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity menu = Robolectric.buildActivity(menu_permessi.class,
                new Intent(ctx, menu_permessi.class).putExtra("usr", "capo")).setup().get();
        menu.findViewById(button).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        var a = Robolectric.buildActivity(c, i).setup();
        if (badge) a.newIntent(PresenzeTest.tag("123", "Rossi Mario"));
        return a.get();
    }

    /**
     * Sets only the two dates and submits. The main looper is then idled so that the resulting
     * alert is already showing when the caller reads ShadowAlertDialog.
     */
    private Activity form(boolean badge, int d1, int d2) {
        Activity a = open(R.id.bPermessAdd, permessi.class, badge);
        pick(a, R.id.bDalGiornoPermessi, d1);
        pick(a, R.id.bAlGiornoPermessi, d2);
        a.findViewById(R.id.bInviapermessi).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Answers whichever dialog the button opened. A DatePickerDialog gets day v of month index 2
     * in 2030, that is March. A TimePickerDialog reads v as hhmm, so 905 becomes 9:05 and 1730
     * becomes 17:30.
     */
    private void pick(Activity a, int button, int v) {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof DatePickerDialog) ((DatePickerDialog) d).updateDate(2030, 2, v);
        else ((TimePickerDialog) d).updateTime(v / 100, v % 100);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int rows() {
        return (int) android.database.DatabaseUtils.queryNumEntries(new Db(ctx).getReadableDatabase(), "permessi");
    }

    @Test
    public void requestIsStored() {
        Activity a = open(R.id.bPermessAdd, permessi.class, true);
        // The number and name from the scanned tag must already fill the signature and name fields
        // before anything is typed.
        assertEquals("123", ((TextView) a.findViewById(R.id.tFirmaFerie)).getText().toString());
        assertEquals("Rossi Mario", ((TextView) a.findViewById(R.id.textNominFirmaPermessi)).getText().toString());
        pick(a, R.id.bDalGiornoPermessi, 5);
        pick(a, R.id.bAlGiornoPermessi, 9);
        pick(a, R.id.bdalleOrePermes, 905);
        pick(a, R.id.bAlleOrePermessi, 1730);
        ((Spinner) a.findViewById(R.id.spinner2)).setSelection(7);
        ((TextView) a.findViewById(R.id.TnotePermessi)).setText("visita");
        a.findViewById(R.id.bInviapermessi).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Operazione eseguita!", shadowOf(done).getMessage().toString());
        // Back must not dismiss the confirmation, so the dialog is expected to stay up.
        done.onBackPressed();
        assertTrue(done.isShowing());
        Cursor c = new Db(ctx).getReadableDatabase().rawQuery("SELECT matricola,nominativo,data_dal,data_al,"
                + "ore_dalle,ore_alle,note,data_ins,usr,inviato,motivo FROM permessi", null);
        // The expected list follows the SELECT column order. Dates are stored as dd-MM-yyyy, so
        // day 5 of month index 2 gives 05-03-2030, and times as HH:mm. data_ins is today, usr
        // comes from the menu intent and inviato is NO. Spinner position 7 is stored as the motivo
        // text Malattia.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 11; i++) got.add(c.getString(i));
        assertEquals(Arrays.asList("123", "Rossi Mario", "05-03-2030", "09-03-2030", "09:05", "17:30", "visita",
                new SimpleDateFormat("dd-MM-yyyy").format(new Date()), "capo", "NO", "Malattia"), got);
    }

    @Test
    public void badDatesOrNoBadgeStoreNothing() {
        // Day 9 to day 5 is a reversed range and must get the DATE NON COMPATIBILI title. A valid
        // one-day range without a scanned badge gets the scan prompt instead.
        form(true, 9, 5);
        assertEquals("DATE NON COMPATIBILI", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        form(false, 5, 5);
        assertEquals("Scansionare  Tesserino", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, rows());
    }

    /**
     * Today shifted by offset days, in the dd-MM-yyyy form the table stores. For example, offset
     * -1 gives yesterday's date.
     */
    private String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    /**
     * Lays the list out at 1000x2000 so that its rows are created. It then appends each row's name
     * to the counter text, followed by + when that row's delete button is clickable and - when it
     * is not.
     */
    private String shown(Activity a) {
        RecyclerView rv = a.findViewById(R.id.RecyclerViewPERMESSI);
        SchedaTest.size(rv, 1000, 2000);
        ShadowLooper.idleMainLooper();
        StringBuilder s = new StringBuilder(((TextView) a.findViewById(R.id.tNumPermessi)).getText());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            s.append(' ').append(((TextView) r.findViewById(R.id.tNominativoListaPERMESSI)).getText())
                    .append(r.findViewById(R.id.bCancellaPERMESSI).isClickable() ? "+" : "-");
        }
        return s.toString();
    }

    @Test
    public void listShowsCurrentAndDeletesUnsent() {
        SQLiteDatabase db = new Db(ctx).getWritableDatabase();
        // Four rows around today: one wholly in the past, two in the future that differ only in
        // inviato, and one that spans today.
        String[][] r = {{"past", day(-3), day(-1), "NO"}, {"future", day(1), day(2), "NO"},
                {"sent", day(1), day(2), "SI"}, {"ongoing", day(-1), day(1), "NO"}};
        for (String[] x : r) {
            ContentValues v = new ContentValues();
            v.put("matricola", "1");
            v.put("nominativo", x[0]);
            v.put("data_dal", x[1]);
            v.put("data_al", x[2]);
            v.put("inviato", x[3]);
            db.insert("permessi", null, v);
        }
        Activity a = open(R.id.bPermessiVis, leggi_permessi.class, false);
        // The past row must be hidden and the other three shown in this order. Only the unsent
        // future row may offer delete.
        assertEquals("Permessi/ferie Visualizzati: 3 ongoing- sent- future+", shown(a));
        RecyclerView rv = a.findViewById(R.id.RecyclerViewPERMESSI);
        // Child 2 is the unsent future row, the only one whose delete button is clickable.
        rv.getChildAt(2).findViewById(R.id.bCancellaPERMESSI).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Permessi/ferie Visualizzati: 2 ongoing- sent-", shown(a));
        // The list now counts 2, while the table keeps 3 of the 4 inserted rows. So only the
        // deleted row is gone, and the hidden past row is still stored.
        assertEquals(3, rows());
    }
}

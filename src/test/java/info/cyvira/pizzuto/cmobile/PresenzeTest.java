/*
 * Exercises clock-in from menu_presenze: the NFC flow through menu_nfc and lettura, manual entry
 * through singolo, and the register in leggi_presenze, each checked against the presenze table.
 * Screens are reached by clicking a button and building the next activity from the intent that the
 * click started, so the usr "u1" set on the menu travels along. tag builds NFC intents and is also
 * used by PermessiTest. rows flattens query results into pipe-joined strings, and shown turns the
 * register list into one comparable line.
 */
package info.cyvira.pizzuto.cmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.*;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

/** NFC clock-in, single entry and the attendance register. */
@RunWith(RobolectricTestRunner.class)
public class PresenzeTest {

    /**
     * Lets the work posted by the click run before it reads the intent that the click started.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    private static menu_presenze menuPresenze() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), menu_presenze.class).putExtra("usr", "u1");
        return Robolectric.buildActivity(menu_presenze.class, i).setup().get();
    }

    /**
     * Joins each row's columns with |, so a row of data, matricola and nominativo reads as
     * date|number|name. The cursor is closed once every row has been read.
     */
    private static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = new Db(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            String r = c.getString(0);
            for (int k = 1; k < c.getColumnCount(); k++) r += "|" + c.getString(k);
            out.add(r);
        }
        c.close();
        return out;
    }

    /**
     * Builds an NDEF_DISCOVERED intent with one text record per argument, in order, all with
     * language "it". The Tag is a Robolectric mock with a one-byte id and no technologies. In the
     * tests, a single text gives just a number, and two texts give a number and a name.
     */
    static Intent tag(String... texts) {
        NdefRecord[] recs = new NdefRecord[texts.length];
        for (int k = 0; k < texts.length; k++) recs[k] = NdefRecord.createTextRecord("it", texts[k]);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(new byte[]{1}, new int[]{}, new Bundle[]{}, 0))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(recs)});
    }

    /**
     * A non-zero filter is the id of a button that is clicked first. The list is then laid out at
     * 1000x2000 so that its rows bind, and the counter text is returned followed by the names in
     * display order.
     */
    private static String shown(leggi_presenze l, int filter) {
        if (filter != 0) click(l, filter);
        RecyclerView rv = l.findViewById(R.id.recyclerViewpresenze);
        SchedaTest.size(rv, 1000, 2000);
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int k = 0; k < rv.getChildCount(); k++)
            names.add(((TextView) rv.getChildAt(k).findViewById(R.id.tNominativoLista)).getText().toString());
        return ((TextView) l.findViewById(R.id.tNumPresRegistro)).getText() + " " + names;
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    @Test
    public void nfcClockIn() throws Exception {
        // The squad number 7 typed into this screen must reappear later in the SQ extra.
        menu_nfc nfc = Robolectric.buildActivity(menu_nfc.class, click(menuPresenze(), R.id.bPresenze2)).setup().get();
        ((EditText) nfc.findViewById(R.id.editTextNfcSquadra)).setText("7");
        // Uscita starts the reader with EU set to U. Entrata starts lettura with E, the squad, the
        // menu user and an empty MOTIVO.
        assertEquals("U", click(nfc, R.id.buttonUscita).getStringExtra("EU"));
        Intent in = click(nfc, R.id.buttonEntrata);
        assertEquals(Arrays.asList(lettura.class.getName(), "E", "7", "u1", ""), Arrays.asList(in.getComponent().getClassName(),
                in.getStringExtra("EU"), in.getStringExtra("SQ"), in.getStringExtra("usr"), in.getStringExtra("MOTIVO")));
        // NFC is reported as present before lettura is built from the Entrata intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<lettura> c = Robolectric.buildActivity(lettura.class, in).setup();
        // A tag with only one record is rejected with a toast.
        c.newIntent(tag("123"));
        assertEquals("Cannot Read From Tag.", ShadowToast.getTextOfLatestToast());
        // Sleeps 1.5 s before checking the table, so that a write delayed by less than that would
        // still be seen.
        Thread.sleep(1500);
        assertTrue(rows("SELECT * FROM presenze").isEmpty());
        // Two complete tags are scanned in a row, but only the first may be stored. waitFor pumps
        // the main looper until lettura is finishing.
        c.newIntent(tag("123", "Rossi"));
        c.newIntent(tag("456", "Verdi"));
        OfficeStub.waitFor(() -> c.get().isFinishing());
        // In SELECT order: today's date, the first tag's number and name, squad 7, E, the user and
        // inviato NO.
        assertEquals(Arrays.asList(today() + "|123|Rossi|7|E|u1|NO"),
                rows("SELECT data, matricola, nominativo, squadra, e_u, usr, inviato FROM presenze"));
    }

    @Test
    public void singleEntryListedForToday() {
        menu_presenze p = menuPresenze();
        singolo s = Robolectric.buildActivity(singolo.class, click(p, R.id.bSingoloMenuPres)).setup().get();
        click(s, R.id.bEntrataSingolo);
        // With no matricola typed, Entrata only shows a prompt and stores nothing.
        assertEquals("Inserire la matricola", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(rows("SELECT * FROM presenze").isEmpty());
        ((EditText) s.findViewById(R.id.editTextMatricolaSingolo)).setText("55");
        ((EditText) s.findViewById(R.id.editTextNominativoSingolo)).setText("Bianchi");
        // One Entrata and one Uscita for the same person give two rows, E before U by _id. The
        // positive button of the last confirmation must finish singolo.
        click(s, R.id.bEntrataSingolo);
        click(s, R.id.bUscitaSingolo);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Operazione eseguita!", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(s.isFinishing());
        assertEquals(Arrays.asList(today() + "|55|Bianchi|E|u1|NO", today() + "|55|Bianchi|U|u1|NO"),
                rows("SELECT data, matricola, nominativo, e_u, usr, inviato FROM presenze ORDER BY _id"));
        // The register button opens a DatePickerDialog. Accepting its preset date starts
        // leggi_presenze from the menu, and both rows stamped today must then be listed.
        p.findViewById(R.id.bRegistro).performClick();
        ShadowLooper.idleMainLooper();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        leggi_presenze l = Robolectric.buildActivity(leggi_presenze.class, shadowOf(p).getNextStartedActivity()).setup().get();
        assertEquals("Timbrature Registrate : 2 [Bianchi, Bianchi]", shown(l, 0));
    }

    @Test
    public void registerFiltersByDateAndDirection() {
        SQLiteDatabase db = new Db(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Three rows on 05-03-2024, one on 06-03-2024 and one on 15-03-2024. Only the first three
        // match the chosen day.
        String[][] data = {{"05-03-2024", "E", "Anna"}, {"05-03-2024", "U", "Bruno"}, {"05-03-2024", "E", "Carla"},
                {"06-03-2024", "U", "Dario"}, {"15-03-2024", "E", "Elena"}};
        for (String[] r : data) {
            ContentValues v = new ContentValues();
            v.put("data", r[0]);
            v.put("e_u", r[1]);
            v.put("nominativo", r[2]);
            v.put("inviato", "NO");
            db.insert("presenze", null, v);
        }
        db.close();
        // The date arrives unpadded as 5-3-2024. The screen must show it in the stored,
        // zero-padded form, and it is that form that matches the rows.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), leggi_presenze.class).putExtra("data_scelta", "5-3-2024");
        leggi_presenze l = Robolectric.buildActivity(leggi_presenze.class, i).setup().get();
        assertEquals("05-03-2024", ((TextView) l.findViewById(R.id.tLeggiPres)).getText().toString());
        // Rows are expected newest insert first, which is the reverse of insertion. Uscite keeps
        // only the U row, Entrate only the E rows, and Tutti brings back all three.
        assertEquals("Timbrature Registrate : 3 [Carla, Bruno, Anna]", shown(l, 0));
        assertEquals("Timbrature Registrate : 1 [Bruno]", shown(l, R.id.bUsciteReg));
        assertEquals("Timbrature Registrate : 2 [Carla, Anna]", shown(l, R.id.bEntrateReg));
        assertEquals("Timbrature Registrate : 3 [Carla, Bruno, Anna]", shown(l, R.id.bTuttiReg));
    }
}

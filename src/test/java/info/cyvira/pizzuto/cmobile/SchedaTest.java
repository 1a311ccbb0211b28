/*
 * Tests the work-sheet flow started from menu_scheda: filling scheda_lavoro, previewing it in a
 * dialog, storing it in scheda_lav, and reading it back in vis_registro. It also covers the
 * signature result from firma and the camera result that feed the sheet's two images. open, texts,
 * size, shown and stroke are static helpers. PermessiTest and PresenzeTest reuse size to give a
 * RecyclerView real dimensions so that its rows can be read.
 */
package info.cyvira.pizzuto.cmobile;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Work sheet, signature, sheet register. */
@RunWith(RobolectricTestRunner.class)
public class SchedaTest {

    /**
     * Builds menu_scheda with a usr extra, clicks the given button and asserts that the started
     * intent names class c. The target is then built from that same intent, so it receives the
     * user.
     */
    static <T extends Activity> T open(int button, Class<T> c) {
        Activity m = Robolectric.buildActivity(menu_scheda.class, new Intent().putExtra("usr", "mario")).setup().get();
        m.findViewById(button).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Reads the text of each id under v, in the order the ids are given.
     */
    static List<String> texts(View v, int... ids) {
        List<String> l = new ArrayList<>();
        for (int id : ids) l.add(((TextView) v.findViewById(id)).getText().toString());
        return l;
    }

    /**
     * Measures with EXACTLY specs and lays the view out at (0,0,w,h). A RecyclerView creates child
     * rows only once it has a size.
     */
    static void size(View v, int w, int h) {
        v.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable ends in a
     * ClassCastException.
     */
    static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Sends MotionEvent actions 0, 1 and 2, that is DOWN, UP and MOVE in that order, at (10,20),
     * (60,50) and (110,80).
     */
    static void stroke(View v) {
        for (int act = 0; act < 3; act++) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 10 + act * 50, 20 + act * 30, 0));
    }

    @Test
    public void sheetIsPreviewedStoredAndShownInRegister() {
        scheda_lavoro s = open(R.id.bScheda, scheda_lavoro.class);
        // Input fields and their values are paired by index.
        int[] in = {R.id.editTextTextPersonName, R.id.editTextNoteSchedaLav, R.id.editTextTextComuneGiorLav,
                R.id.editTextTextLunghezzaGiornLav, R.id.editTextTextLarghezzaGiornLav, R.id.editTextTextAltezzaGiornLav};
        List<String> vals = Arrays.asList("Rif 7", "note x", "Bari", "12", "3", "2");
        for (int k = 0; k < 6; k++) ((TextView) s.findViewById(in[k])).setText(vals.get(k));
        // Ticking the Terminato box must reveal the extra layout, and the status later reads
        // TERMINATO.
        s.findViewById(R.id.checkBoxTerminatoSchedaLav).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.constraintLayoutGiornLav).getVisibility());
        s.findViewById(R.id.bRegSchedaLav).performClick();
        // The preview fields pair by index with the inputs, followed by status and user. The
        // expected list is therefore the typed values plus TERMINATO and the user.
        int[] out = {R.id.editTextTextMultiLineDescrDialogGiornLav, R.id.editTextTextMultiLineNoteDialog,
                R.id.editTextTextMultiLineComuneDialogGiornLav, R.id.editTextTextLunghezzaDialogGiornLav,
                R.id.editTextTextLarghezzaDialogGiornLav, R.id.editTextTextAltezzaDialogGiornLav, R.id.tStatusDialog, R.id.tUserDialog};
        List<String> shown = new ArrayList<>(vals);
        Collections.addAll(shown, "TERMINATO", "mario");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(shown, texts(d.getWindow().getDecorView(), out));
        // OK stores the sheet and shows a confirmation, whose positive button finishes
        // scheda_lavoro.
        d.findViewById(R.id.buttonDialogGiornLavOK).performClick();
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registrazione eseguita!", shadowOf(ok).getMessage().toString());
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(s.isFinishing());
        // group_concat over the single row joins the columns with no separator, so 12, 3 and 2
        // read as 1232. Because no photo was taken, foto must equal the foto drawable encoded by
        // getBitmapAsByteArray.
        Cursor c = new Db(s).getReadableDatabase().rawQuery("SELECT group_concat(descr||note||comune||lunghezza||larghezza"
                + "||altezza||status||usr||inviato), foto FROM scheda_lav", null);
        c.moveToFirst();
        assertEquals("Rif 7note xBari1232TERMINATOmarioNO", c.getString(0));
        assertArrayEquals(scheda_lavoro.getBitmapAsByteArray(BitmapFactory.decodeResource(s.getResources(), R.drawable.foto)), c.getBlob(1));

        // The register must list exactly the one stored sheet.
        RecyclerView rv = open(R.id.bSchedaVis, vis_registro.class).findViewById(R.id.RecyclerViewRegistro);
        size(rv, 1000, 2000);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(Arrays.asList("Rif 7", "TERMINATO"), texts(row, R.id.tRiferimItemReg, R.id.tStausItemReg));
        // The row's image button opens a new dialog rather than reusing the preview. It has the
        // extra layout visible and shows the same values.
        row.findViewById(R.id.imageViewButtonItemReg).performClick();
        Dialog r = ShadowDialog.getLatestDialog();
        assertNotSame(d, r);
        assertEquals(View.VISIBLE, r.findViewById(R.id.constraintLayoutDialogGiornLav).getVisibility());
        assertEquals(shown, texts(r.getWindow().getDecorView(), out));
    }

    @Test
    public void signatureAndPhotoComeBackIntoTheSheet() {
        scheda_lavoro s = open(R.id.bScheda, scheda_lavoro.class);
        // The signature screen is started for a result with request code 2. The assertion joins
        // the class name and the code into one string.
        s.findViewById(R.id.bFirmaSchedaLav).performClick();
        ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(firma.class.getName() + 2, req.intent.getComponent().getClassName() + req.requestCode);
        firma f = Robolectric.buildActivity(firma.class, req.intent).setup().get();
        View sv = f.findViewById(R.id.signature_view), ok = f.findViewById(R.id.bFirmaOk);
        size(sv, 400, 200);
        // OK before any stroke must leave firma open with no result, and so must a stroke followed
        // by clear and then OK. Only a stroke followed directly by OK finishes with RESULT_OK.
        ok.performClick();
        stroke(sv);
        f.findViewById(R.id.bclear).performClick();
        ok.performClick();
        assertFalse(f.isFinishing());
        assertNull(shadowOf(f).getResultIntent());
        stroke(sv);
        ok.performClick();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        Intent res = shadowOf(f).getResultIntent();
        byte[] png = res.getByteArrayExtra("foto");
        // The PNG keeps the view's 400 px width.
        assertEquals(400, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, res);
        Bitmap sig = shown(s, R.id.imageViewFirma);
        // Width and height are folded into w*1000+h, so 400x200 gives 400200.
        assertEquals(400 * 1000 + 200, sig.getWidth() * 1000 + sig.getHeight());

        s.findViewById(R.id.bFotoSchedaLav).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(s).getNextStartedActivityForResult();
        // The camera is asked for with IMAGE_CAPTURE and request code 1.
        assertEquals("android.media.action.IMAGE_CAPTURE1", cam.intent.getAction() + cam.requestCode);
        // A 7x5 thumbnail passed in the data extra is shown as is. A result without data falls
        // back to the foto drawable.
        Bitmap thumb = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        shadowOf(s).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        assertEquals(7, shown(s, R.id.imageViewFoto).getWidth());
        shadowOf(s).receiveResult(cam.intent, Activity.RESULT_OK, new Intent());
        assertEquals(BitmapFactory.decodeResource(s.getResources(), R.drawable.foto).getWidth(), shown(s, R.id.imageViewFoto).getWidth());
    }
}

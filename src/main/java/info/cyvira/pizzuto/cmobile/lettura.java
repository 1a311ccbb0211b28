/*
 * Runs one badge-reading screen. Intent extras choose entry or exit (`EU`), reason, user and team,
 * and the GPS text is copied from `MainActivity.gpsx` when the screen is created. While the screen
 * is in the foreground, NFC foreground dispatch sends every tag intent back to this same instance
 * through `onNewIntent` and `resolveIntent`. A successful read fills the two text views and shows
 * the OK mark, then starts a one-shot timer. After 1300 ms the timer task calls `inserisci`, which
 * stores one row in `presenze` built from the on-screen values, and then the screen closes.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class lettura extends AppCompatActivity {
    static final String TAG = "nfc_test";
    ImageView Ired, Igreen,OK,NO,Squadra;
    TextView NumSquadTxt, TestoSquadra;
    TextClock Ora;
    TextView Data,Nfc_Matricola,Nfc_Nominativo;
    /**
     * Database helper built at field initialisation with this activity as its context; `inserisci`
     * opens and closes a writable database on each call.
     */
    Db Db1=new Db(this);
    Cursor cur = null;
    SQLiteDatabase dbs,dbl;
    Button Esci;
    String Motivo,EU,usr,SQ,gps;
    Context context=this;
    /**
     * One `ContentValues` kept for the activity's lifetime. `inserisci` puts all ten keys on every
     * call, so values from an earlier call are overwritten rather than mixed in.
     */
    ContentValues valori = new ContentValues();
    private NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    Timer timer = new Timer();
    /**
     * An inner-class instance, so its `run` can reach `timer`, `gps`, `inserisci` and `finish` of
     * this activity.
     */
    TimerTask task = new MyTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lettura);

        Ired = findViewById(R.id.imageRed);
        Igreen=findViewById(R.id.imageGreen);
        OK = findViewById(R.id.imageOk);
        NO = findViewById(R.id.imageNo);

        Data = findViewById(R.id.textData);
        Ora = findViewById(R.id.textClock);

        NumSquadTxt=findViewById(R.id.textView54);
        TestoSquadra = findViewById(R.id.textSquadraNfc);
        Squadra = findViewById(R.id.imageView16);

        Esci = findViewById(R.id.bEsciLettura);

        Intent intent = getIntent();
        EU = intent.getStringExtra("EU");
        Motivo = intent.getStringExtra("MOTIVO");
        usr = intent.getStringExtra("usr");
        Log.d("ENTRATA O USCITA", "E/U:" + EU);

        SQ = intent.getStringExtra("SQ");
        Log.d("SQUAD", "SQUADRA:" + SQ);
        VisSquadra(SQ);

        // Read once here, so GPS updates made after the screen opens are not stored with the row.
        gps = MainActivity.gpsx;

        Esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lettura.this.finish();
            }
        });

        // Set only once, in day-month-four-digit-year form; `inserisci` stores this text as the
        // row's `data` column.
        Data.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));


        // Only the exact value "E" shows the green image; any other value shows the red one.
        if (EU.equals("E")) {
            Ired.setVisibility(View.INVISIBLE);
            Igreen.setVisibility(View.VISIBLE);
        } else {
            Ired.setVisibility(View.VISIBLE);
            Igreen.setVisibility(View.INVISIBLE);
        }

        Nfc_Matricola =findViewById(R.id.Nfc_Text_main);
        Nfc_Nominativo =findViewById(R.id.textView53);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without an NFC adapter the screen shows a toast and closes at once.
        if (nfcAdapter == null) {
            Toast.makeText(this, "NO NFC Capabilities",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        // The intent targets this activity class with `SINGLE_TOP`, so tag intents arrive at the
        // running instance through `onNewIntent` instead of starting a new copy.
        pendingIntent = PendingIntent.getActivity(this, 0, new
                Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter == null)
            throw new AssertionError();
        // Null filters and tech lists mean every discovered tag is dispatched to this screen while
        // it is in the foreground.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch has to be disabled before the activity leaves the foreground, so
        // this call is paired with `onResume`.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later `getIntent` calls return the tag intent and not the
        // extras from launch.
        setIntent(intent);
        resolveIntent(intent);
    }

    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag == null)
                throw new AssertionError();

            try {
                // A tag with no NDEF messages, or a first message with fewer than two records,
                // fails in this block and ends in the catch, which shows the toast.
                Parcelable[] rawMsgs = intent
                        .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }

                // The first record is the badge's matricola, the second its nominativo.
                NdefRecord nir1 = msgs[0].getRecords()[0];
                NdefRecord nir2 = msgs[0].getRecords()[1];
                byte[] payload = nir1.getPayload();
                byte[] payload2 = nir2.getPayload();
                // Text records lose their status byte and language code; see testo.
                String text = testo(nir1, payload);
                String text2 = testo(nir2, payload2);
                Log.d("Payload X", "leggo:" + text);
                Log.d("Payload X", "leggo:" + text2);

                // The 1300 ms delay keeps the OK mark visible before the row is written and the
                // screen closes. The task can be scheduled once only, so a second tag read in the
                // meantime throws here and leaves the first read on screen.
                timer.schedule(task, 1300);
                Nfc_Matricola.setText(""+text);
                Nfc_Nominativo.setText(""+text2);

                // The visible OK mark also tells `onDestroy` that a read is pending and the timer
                // must keep running.
                OK.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Cannot Read From Tag.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Payload of a badge record as text. An NDEF text record starts with a status byte (bit 7:
     * UTF-16, bits 0-5: length of the language code that follows); any other record is the text
     * itself in the platform default charset.
     */
    static String testo(NdefRecord record, byte[] payload) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT))
            return new String(payload);
        // Skips the status byte and the language code. For example, status 0x02 means a two-byte
        // code such as "en" and UTF-8 encoding, so payload {0x02,'e','n','1','2'} yields "12".
        int inizio = 1 + (payload[0] & 0x3F);
        return new String(payload, inizio, payload.length - inizio,
                (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
    }

    @Override
    protected void onDestroy() {
        // Ends the timer thread when the screen closes before a badge is read; a read already
        // scheduled still stores its row.
        if (timer != null && OK.getVisibility() != View.VISIBLE) timer.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the Timer's own thread, not the UI thread.
     */
    public class MyTask extends TimerTask {

        @Override
        public void run() {

            System.out.println("Running the task");

            // Cancelling ends the Timer thread after this single run. Nulling the field makes the
            // null check in `onDestroy` skip it.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            inserisci(gps);
            finish();
        }
    }

    /**
     * The date and name columns come from the text views as they stand when the task fires, and
     * the time column is whatever the clock shows at that moment. `inviato` starts as "NO" on
     * every new row.
     */
    public void inserisci(String gps) {
        dbs = Db1.getWritableDatabase();

        valori.put("data", Data.getText().toString());
        valori.put("ora", Ora.getText().toString());
        valori.put("matricola", Nfc_Matricola.getText().toString());
        valori.put("nominativo", Nfc_Nominativo.getText().toString());
        valori.put("squadra", SQ);
        valori.put("motivo", Motivo);
        valori.put("e_u", EU);
        valori.put("gps", gps);
        valori.put("usr", usr);
        valori.put("inviato","NO");

        dbs.insert("presenze", null, valori);

        dbs.close();
    }

    /**
     * An empty team string hides the number label, text and image. Otherwise it shows them and
     * writes the `SQ` field, which `onCreate` passes in as this argument.
     */
    public void VisSquadra(String Squad) {
        if (Squad.equals("")) {
            NumSquadTxt.setVisibility(View.GONE);
            TestoSquadra.setVisibility(View.GONE);
            Squadra.setVisibility(View.GONE);
        } else {
            NumSquadTxt.setVisibility(View.VISIBLE);
            TestoSquadra.setVisibility(View.VISIBLE);
            Squadra.setVisibility(View.VISIBLE);
            TestoSquadra.setText(SQ);
        }
    }

}

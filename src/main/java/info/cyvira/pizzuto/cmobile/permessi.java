/*
 * Activity where a user fills in a leave or permit request and saves it as one row of the local
 * permessi table, with inviato set to NO. The pag extra picks which of two sections is shown, and
 * the usr extra is stored with the row. Date and time pickers fill the labels; the date pickers
 * also set the yyyyMMdd strings DalX and AlX, which the send button compares before saving. An NFC
 * tag read while the screen is in the foreground fills the matricola and name labels, and sending
 * is refused until the matricola label has text. After the insert the writable handle is closed
 * and a dialog that cannot be cancelled ends the activity.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.icu.text.SimpleDateFormat;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.Date;

public class permessi  extends AppCompatActivity {
    Button dal, al, dalle, alle, foto, esci, invia;
    ImageView Ok,fotoFirma,fotoFirmaD,fotoFirmaC;
    public Bitmap bp;
    ConstraintLayout fer,perm;
    Spinner sel,Motivo;
    Context context = this;
    String pag,usrx;
    String OreDa;
    /**
     * Chosen end day as yyyyMMdd digits. onCreate starts it at 99999999, so an end day left unset
     * never fails the order check in the send handler.
     */
    String AlX;
    /**
     * Chosen start day in the same form. Its 99999999 start value makes the order check fail when
     * only the end day has been set.
     */
    String DalX;
    String OreA;
    TextInputEditText note;
    private NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    /**
     * Filled once by the send handler for its insert; each put replaces the value under the same
     * key.
     */
    ContentValues valori = new ContentValues();
    Db Db1 = new Db(this);
    public Cursor cur = null;

    // ********************************* data *****************************************************
    public String dataIns;
    Calendar C;
    DatePickerDialog dpd;
    SQLiteDatabase dbs, dbl;
    /**
     * Unpadded d-M-yyyy text from a date picker, split again only to zero-pad day and month.
     */
    String dataScelta;
    /**
     * Reason labels for the spinner. The date and time callbacks later reassign A to their split
     * parts, but the adapter keeps the array it was built with, so the spinner list does not
     * change.
     */
    String[] A = {"Altro ...", "Aspettativa", "Assenza", "CIG","Donazione Sangue","Infortunio","L. 104","Malattia","Permesso Sindacale", "Riposo Compensato", "Visita Medica"};
    int[] B = {2};
    TextView Tdal, Tal, Tdalle, Talle,TextNominativo,TextFirma;
    TimePickerDialog T;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permessi);

        foto    =       findViewById(R.id.bFirmaPermessi);
        dal = findViewById(R.id.bDalGiornoPermessi);
        al = findViewById(R.id.bAlGiornoPermessi);
        dalle = findViewById(R.id.bdalleOrePermes);
        alle = findViewById(R.id.bAlleOrePermessi);
        esci = findViewById(R.id.bEsciPermessi);
        invia = findViewById(R.id.bInviapermessi);
        Tdal = findViewById(R.id.tDalGiornoPermessi);
        Tal = findViewById(R.id.tAlGiornoPermessi);
        Tdalle = findViewById(R.id.tDalleOrePermessi);
        Talle = findViewById(R.id.tAlleOrePermessi);
        note = findViewById(R.id.TnotePermessi);
        TextFirma = findViewById(R.id.tFirmaFerie);
        TextNominativo = findViewById(R.id.textNominFirmaPermessi);
        Ok = findViewById(R.id.imageView7);
        fer = findViewById(R.id.ConstraintFerie);
        perm = findViewById(R.id.constraintPermessi);
        Motivo=findViewById(R.id.spinner2);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, A);
        Motivo.setAdapter(adapter);
        dbl = Db1.getReadableDatabase();
        new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        AlX ="99999999";DalX ="99999999";
        Intent intent = getIntent();

        // Stored unchanged in the usr column of the saved row.
        usrx =intent.getStringExtra("usr");
        Log.d("usr 1","USR:"+usrx);

        pag = intent.getStringExtra("pag");
        // Only the exact value perm shows the permit section; any other value shows the leave
        // section.
        if (pag.equals("perm")) {
            perm.setVisibility(View.VISIBLE);
        } else {
            fer.setVisibility(View.VISIBLE);
        }

        // **** ESCI  ****
        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; nothing is written before the send button.
                finish();
            }
        });
/**********  DAL GIORNO  ***************/
        dal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The picker opens on today; Calendar.MONTH is zero-based, the same as
            // DatePickerDialog expects.
            C = Calendar.getInstance();
            int mDay = C.get(Calendar.DAY_OF_MONTH);
            int mMonth = C.get(Calendar.MONTH);
            int mYear = C.get(Calendar.YEAR);
            dpd = new DatePickerDialog(permessi.this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The month arrives zero-based. For day 5 of the third month of year Y,
                    // dataScelta is 5-3-Y, Tdal shows 05-03-Y and DalX becomes Y0305, so DalX
                    // compares as a number in date order.
                    monthOfYear=monthOfYear+1;
                   dataScelta = dayOfMonth+"-"+monthOfYear+"-"+year;
                    A = TextUtils.split(dataScelta, "-");
                    dataIns = String.format("%02d", Integer.parseInt(A[0])) + "-" + String.format("%02d", Integer.parseInt(A[1])) + "-" + A[2];
                    Tdal.setText(dataIns);
                    DalX= year+String.format("%02d", monthOfYear )+String.format("%02d",dayOfMonth);
                }
                    }, mYear, mMonth, mDay);
                    dpd.show(); }
                });
/**********  AL GIORNO  ***************/
        al.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C = Calendar.getInstance();
                int mDay = C.get(Calendar.DAY_OF_MONTH);
                int mMonth = C.get(Calendar.MONTH);
                int mYear = C.get(Calendar.YEAR);
                dpd = new DatePickerDialog(permessi.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same conversion as the start day, written to Tal and AlX instead.
                        monthOfYear=monthOfYear+1;
                        dataScelta = dayOfMonth+"-"+monthOfYear+"-"+year;
                        A = TextUtils.split(dataScelta, "-");
                        dataIns = String.format("%02d", Integer.parseInt(A[0])) + "-" + String.format("%02d", Integer.parseInt(A[1])) + "-" + A[2];
                        Tal.setText(dataIns);
                        AlX= year+String.format("%02d", monthOfYear )+String.format("%02d",dayOfMonth);
                    }

                }, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        dalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cldr = Calendar.getInstance();
                int hour = cldr.get(Calendar.HOUR_OF_DAY);
                int minutes = cldr.get(Calendar.MINUTE);
                // time picker dialog
                T = new TimePickerDialog(permessi.this,
                        new     TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker T,
                                                  int sHour, int sMinute) {
                                // Splitting and re-parsing only serves to zero-pad: hour 9 and
                                // minute 5 become 09:05. The 24-hour flag below keeps the hour in
                                // the 0 to 23 range.
                                A = TextUtils.split(sHour + ":" + sMinute, ":");
                                Tdalle.setText(String.format("%02d", Integer.parseInt(A[0])) + ":" + String.format("%02d", Integer.parseInt(A[1])));
                            }
                        }, hour, minutes, true);
                 T.show();
            }
        });
/**********  FOTO FIRMA  ***************/
        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(permessi.this);
                // Shows the firma_dialog layout; its ESCI button only closes the dialog and
                // nothing from it is read back.
                View firmaView = LayoutInflater.from(permessi.this).inflate(R.layout.firma_dialog, null);
                builder1.setView(firmaView);
                builder1.setPositiveButton("ESCI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder1.show();
            }
        });

        alle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cldr = Calendar.getInstance();
                int hour = cldr.get(Calendar.HOUR_OF_DAY);
                int minutes = cldr.get(Calendar.MINUTE);
                // time picker dialog
                T = new TimePickerDialog(permessi.this,
                        new     TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker T,
                                                  int sHour, int sMinute) {
                                // Same zero-padding as the start time, written to Talle.
                                A = TextUtils.split(sHour + ":" + sMinute, ":");
                                Talle.setText(String.format("%02d", Integer.parseInt(A[0])) + ":" + String.format("%02d", Integer.parseInt(A[1])));
                            }
                        }, hour, minutes, true);
                T.show();
            }
        });
        // Opened once per screen; the send handler closes it right after its single insert.
        dbs = Db1.getWritableDatabase();
        invia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                // Removes any "----" text from the labels, so a label holding only that text is
                // stored as an empty string.
                String dal=Tdal.getText().toString().replace("----","");
                String al=Tal.getText().toString().replace("----","");
                String dalle=Tdalle.getText().toString().replace("----","");
                String alle=Talle.getText().toString().replace("----","");
                    Log.d("LEGGO DalX","dalX"+DalX);
                    Log.d("LEGGO Alx","alX"+AlX);
                // Compared as integers: Y0310 against Y0305 passes, while an end day earlier than
                // the start day shows this dialog and saves nothing. With neither day chosen both
                // are 99999999 and the check passes.
                if (Integer.parseInt(AlX)<Integer.parseInt(DalX)) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(permessi.this);
                    builder.setTitle("DATE NON COMPATIBILI");
                    builder.setMessage("Controllare le date!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    Log.d("LEGGO MATR", "matricola" + TextFirma.getText().length());

                   // The matricola label is filled only by a tag read in resolveIntent, so this
                   // blocks saving until a badge has been scanned.
                   if (TextFirma.getText().toString().length() < 1) {
                       AlertDialog.Builder builder;
                       builder = new AlertDialog.Builder(permessi.this);
                       builder.setTitle("Scansionare  Tesserino");
                       builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {

                           }
                       });
                       builder.show();
                   } else {
                          Log.d("LEGGO +++", "dal-" + dal);
                       Log.d("LEGGO + +", "al-" + al);

                       Log.d("INSERISCO +++", "dal-" + dal);
                       Log.d("INSERISCO + +", "al-" + al);
                       // Column values are the visible label texts, not the yyyyMMdd strings used
                       // for the check.
                       valori.put("matricola",TextFirma.getText().toString());
                       valori.put("nominativo", TextNominativo.getText().toString());
                       valori.put("data_dal", dal);
                       valori.put("data_al",al);
                       valori.put("ore_dalle", dalle);
                       valori.put("ore_alle", alle);
                       valori.put("note",note.getText().toString());
                       valori.put("usr", usrx);
                       // The insert day uses dd-MM-yyyy, the same layout as the day labels.
                       valori.put("data_ins", new SimpleDateFormat("dd-MM-yyyy").format(new Date()) );
                       // Stores the visible label of the chosen reason.
                       valori.put("motivo",Motivo.getSelectedItem().toString());
                       valori.put("inviato","NO");
                       dbs.insert("permessi", null, valori);
                       AlertDialog.Builder builder;
                       builder = new AlertDialog.Builder(permessi.this);
                       builder.setTitle("RICHIESTA FERIE/PERMESSI");
                       builder.setMessage("Operazione eseguita!");
                       // Only OK closes it: back on the form, a second send would hit the
                       // closed handle.
                       builder.setCancelable(false);
                       builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               finish();
                           }
                       });
                       builder.show();
                       // show does not block, so this close runs right after the dialog appears,
                       // before OK is tapped.
                       dbs.close();

                   }
                }
            }
        });
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Without an NFC adapter the screen is finished, since the matricola can only come from a
        // tag.
        if (nfcAdapter == null) {
            Toast.makeText(this, "NO NFC Capabilities",
                    Toast.LENGTH_SHORT).show();
            finish();
        }

        // Targets this same activity with SINGLE_TOP, so a scanned tag is delivered to onNewIntent
        // of the running instance rather than starting a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

    } // END CREATE

    @Override
    protected void onDestroy() {
        // Closes the handles opened in onCreate when the screen is left without saving.
        Db1.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null filters and tech lists make the dispatch catch every tag while this screen is in
        // front, delivered as ACTION_TAG_DISCOVERED.
        if (nfcAdapter == null) { throw new AssertionError(); }
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }
    @Override
    protected void onPause() {
        // Foreground dispatch must be turned off before the activity is paused, mirroring the
        // enable in onResume.
        super.onPause();
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the tag intent, not the one that
        // carried usr and pag.
        setIntent(intent);
        resolveIntent(intent);
    }
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        // Any of the three NFC discovery actions is handled the same way; other intents are
        // ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tagFromIntent == null) {
                 throw new AssertionError();}
            try {
                // Only the first two records of the first NDEF message are read: record 0 gives
                // the matricola, record 1 the name. A tag with no NDEF message or fewer than two
                // records throws inside this try, so only the toast appears and the labels keep
                // their old text.
                Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                NdefMessage[] ndefMes = new NdefMessage[rawMessages.length];
                for (int ik = 0; ik < rawMessages.length; ik ++) {
                    ndefMes[ik] = (NdefMessage) rawMessages[ik];
                }
                NdefRecord record = ndefMes[0].getRecords()[0];
                NdefRecord record2 = ndefMes[0].getRecords()[1];
                byte[] payloadX = record.getPayload();
                byte[] payloadX2 = record2.getPayload();
                // Decoded as lettura does: text records lose their status byte and language code.
                String matricola = lettura.testo(record, payloadX);
                String nominativo =lettura.testo(record2, payloadX2);
                Log.d("Payload X","leggo:"+matricola);
                Log.d("Payload X","leggo:"+nominativo);
                TextFirma.setText(""+matricola);
                TextNominativo.setText(""+nominativo);
                // The check image marks that a badge has been read; it is shown only after both
                // labels are set.
                Ok.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Cannot Read From Tag.", Toast.LENGTH_LONG).show();
            }
        }
    }
}

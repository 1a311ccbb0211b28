/*
 * Collects one work-sheet entry on a form and stores it as a row of the local scheda_lav table.
 * onCreate wires every handler. The three status boxes act as a single choice and show the
 * measurement block only for TERMINATO. The date and time buttons open pickers that rewrite the
 * two labels. The photo and signature buttons start other activities, whose results
 * onActivityResult turns into bitmaps. The register button opens a preview dialog filled from the
 * form; its OK inserts the row with inviato set to NO and closes the activity after a
 * confirmation. The fields stat, bp and valori carry state between these handlers.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

/* SCHEDA LAVORO */

 public class scheda_lavoro extends AppCompatActivity {

    private Button esci,
                   registra,
                   foto,
                   ora,
                   data,
                   firma,
                   gpsX;
    /**
     * Form inputs; lunghezza, larghezza and altezza sit inside the Misure block and are read only
     * when the status is TERMINATO.
     */
    private EditText riferimento,
             note ,  // note odierne
            ddt,
            lunghezza,
             larghezza,
             altezza,
             numOTD,
            numOTI,
            attrezzi,
            clima ,
            comune,
            localita;

    ImageView ImFirma,
              ImFoto;

    private CheckBox inCorso,
                        terminato,
                         iniziato;

 DatePickerDialog dpd;
 TimePickerDialog T;
 Calendar C;

 private ConstraintLayout Misure;

    String usr, stat;
    TextView TData, TOra;
    String dataScelta;       /* data selezionata */
    public String dataIns ;
    Spinner Tipologia;
    /**
     * Items of the type spinner. The date and time handlers later reuse this field as scratch
     * space; the adapter keeps the array it received in onCreate, so reassigning A does not change
     * the spinner's items.
     */
    String[] A = {"Altro ... ",
                  "Decesp. Bosco / Rimboschimento (ha)",
                  "Decesp. Strada/Pista/Sent. (mq)",
                  "Decesp. Vallone (mq)",
                  "Viale Parafuoco (mq)",
                  "Chiudenda (ml)",
                  "Ripulitura Cunetta (ml)",
                  "Pulizia Area verde (mq)",
                  "Potatura (n)",
                  "Muretto in Pietra (mc)",
                  "Muro Pietra e Cemento (mc)",
                  "Selciato in Pietra (mq)",
                  "Gabbionata (mc)",
                  "Staccionata (ml)",
                  "Palizzata (mq)",
                  "Viminata (mq)",
                  "Taglia Acque (ml)",
                  "Palificata (mc)",
                  "Arredo Urbano (mq)",
                  "Macchina Oper. Ente (ore)"
                 };

    public LocationManager locationManager= null;                 /* provider geolocal */

    Context context = this;

    ContentValues valori = new ContentValues();
    /**
     * bp is the photo to store: a placeholder drawable from onCreate, replaced by the camera
     * result. bp2 holds the decoded signature for display.
     */
    public Bitmap bp, bp2;
    Db Db1 =new Db(this);
    Cursor cur = null;
    SQLiteDatabase dbl,dbs;



    TextView TLat, TLong;
    /**
     * F2 becomes 1 once the signature activity returns RESULT_OK; both start at 0 in onCreate.
     */
    Integer F1 , F2 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giornale_lavoro);
        F1 = 0 ; F2 = 0 ;
        usr = getIntent().getStringExtra("usr");
                     /* componenti grafiche input */

        esci = findViewById(R.id.bEsciRegistroLav);
        registra = findViewById(R.id.bRegSchedaLav);
        foto=findViewById(R.id.bFotoSchedaLav);
        firma = findViewById(R.id.bFirmaSchedaLav);
        data = findViewById(R.id.bDataSchedaLavoro);
        ora = findViewById(R.id.bOreSchedaLavoro);
        riferimento = findViewById(R.id.editTextTextPersonName);
        note = findViewById(R.id.editTextNoteSchedaLav);
        comune = findViewById(R.id.editTextTextComuneGiorLav);
        localita = findViewById(R.id.editTextTextLocalitaGiorLav);
        clima = findViewById(R.id.editTextCondClimaSchedaLav);
        attrezzi = findViewById(R.id.editTextAttrezzatureSchedaLav);
        numOTD = findViewById(R.id.editTextTextNumOperaiOTDGiorLav);
        numOTI = findViewById(R.id.editTextTextNumOperaiOTIGiorLav);
        ddt = findViewById(R.id.editTextDDTSchedaLav);
        inCorso = findViewById(R.id.checkBoxInCorsoSchedaLav);
        terminato = findViewById(R.id.checkBoxTerminatoSchedaLav);
        iniziato = findViewById(R.id.checkBoxInizioSchedaLav);
        TData = findViewById(R.id.tDataSchedaLavoro);
        TOra = findViewById(R.id.tOreSchedaLavoro);
        // The labels start at the current date and time, in the same dd-MM-yyyy and HH:mm shapes
        // the pickers write, so the stored data and ora strings look alike whether or not a picker
        // was used.
        TData.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        TOra.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        ImFoto = findViewById(R.id.imageViewFoto);
        ImFirma = findViewById(R.id.imageViewFirma);

        Tipologia = findViewById(R.id.spinner);

        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        finish();
            }
        });


        // The adapter is built from the array A holds at this point, before any picker handler
        // reuses the field.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.support_simple_spinner_dropdown_item,A);

        Tipologia.setAdapter(adapter);    /* spinner tipo intervento  */

        Misure = findViewById(R.id.constraintLayoutGiornLav);
        lunghezza = findViewById(R.id.editTextTextLunghezzaGiornLav);
        larghezza = findViewById(R.id.editTextTextLarghezzaGiornLav);
        altezza = findViewById(R.id.editTextTextAltezzaGiornLav);


        // stat stays empty until a status box is clicked, and that empty string is what the
        // preview and the insert then use.
        stat = "";
        // The placeholder picture makes bp non-null from the start, so the PNG conversion in the
        // preview has a bitmap even when no photo is taken.
        bp = BitmapFactory.decodeResource(context.getResources(), R.drawable.foto);

        // Each status click clears the other two boxes and sets stat, so the three behave as one
        // choice; only TERMINATO makes the measurement block visible.
        inCorso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (terminato.isChecked()) {
                    terminato.setChecked(false);   }
                if (iniziato.isChecked()) {
                    iniziato.setChecked(false);   }
                Misure.setVisibility(Misure.GONE);
                stat="IN CORSO";
            }
        });

        terminato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inCorso.isChecked()) {
                    inCorso.setChecked(false);   }
                if (iniziato.isChecked()) {
                    iniziato.setChecked(false);   }
                Misure.setVisibility(Misure.VISIBLE);
                stat="TERMINATO";
            }
        });

        iniziato.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (inCorso.isChecked()) {
                     inCorso.setChecked(false);   }
                 if (terminato.isChecked()) {
                     terminato.setChecked(false);   }
                 Misure.setVisibility(Misure.GONE);
                 stat="INIZIATO";
             }
         });

     /* DATA */
data.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        C = Calendar.getInstance();
        int day = C.get(Calendar.DAY_OF_MONTH);
        int month = C.get(Calendar.MONTH);
        int year = C.get(Calendar.YEAR);

        // The month is passed zero-based, as Calendar gives it, so the picker opens on today.
        dpd = new DatePickerDialog(scheda_lavoro.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
                // DatePicker months are zero-based, hence the +1. The text is then split and each
                // part is padded to two digits, so day 5 and month index 2 become 05-03 followed
                // by the year, matching the dd-MM-yyyy start value.
                dataScelta = mDay + "-" + (mMonth + 1) + "-" + mYear;
                A = TextUtils.split(dataScelta, "-");
                dataIns = String.format("%02d", Integer.parseInt(A[0])) + "-" + String.format("%02d", Integer.parseInt(A[1])) + "-" + A[2];
                TData.setText(dataIns);
            }
        }, year, month, day);
        dpd.show();
    }
});
/* ORA  */

ora.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Calendar cldr = Calendar.getInstance();
        int hour = cldr.get(Calendar.HOUR_OF_DAY);
        int minutes = cldr.get(Calendar.MINUTE);
        // true selects the 24-hour picker, matching the HH:mm label.
        T = new TimePickerDialog(scheda_lavoro.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int sHour, int sMinute) {
               // The hour and minute are joined, split back and zero-padded, so 9 and 7 show as
               // 09:07.
               A = TextUtils.split(sHour+":"+ sMinute, ":");
                TOra.setText(String.format("%02d", Integer.parseInt(A[0]))+":"+String.format("%02d", Integer.parseInt(A[1])));


            }
        }, hour, minutes, true);
        T.show();
    }
});
/* FOTO */
foto.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Without an output location, the camera app returns only a small thumbnail in the
          // result extra named data, which onActivityResult reads under request code 1.
          Intent fotoIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          startActivityForResult(fotoIntent,1);
      }
  });
firma.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Request code 2 routes the signature activity's reply to the signature branch of
          // onActivityResult.
          startActivityForResult(new Intent(scheda_lavoro.this, firma.class),2);
      }
  });
          /* REGISTRA */
registra.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // The preview dialog repeats the form's values. Its OK stores the row, while MOD and the
        // dialog's exit button only cancel it so the form can be edited again.
        final Dialog d = new Dialog(scheda_lavoro.this);
        d.setContentView(R.layout.dialog_reg);

        final Button esci = d.findViewById(R.id.bEsciDialog);
        Button OK = d.findViewById(R.id.buttonDialogGiornLavOK);
        Button MOD = d.findViewById(R.id.buttonDialogGiorLavModifica);
        TextView dataX = d.findViewById(R.id.tDataDialog);
        TextView oraX = d.findViewById(R.id.tOraDialog);
        EditText riferimentoX = d.findViewById(R.id.editTextTextMultiLineDescrDialogGiornLav);
    EditText noteX = d.findViewById(R.id.editTextTextMultiLineNoteDialog);
    // This local layout shadows the Misure field; it is the dialog's own measurement block.
    ConstraintLayout Misure = d.findViewById(R.id.constraintLayoutDialogGiornLav);
    EditText comuneX = d.findViewById(R.id.editTextTextMultiLineComuneDialogGiornLav);
    EditText localitaX = d.findViewById(R.id.editTextTextMultiLineLocalitaDialogGiornLav);
    EditText OTIX = d.findViewById(R.id.editTextTextMultiLineOTIDialogGiornLav);
    EditText OTDX = d.findViewById(R.id.editTextTextMultiLineOTDDialogGiornLav);
    EditText climaX = d.findViewById(R.id.editTextTextMultiLineClimaDialogGiornLav);
    EditText attrezziX = d.findViewById(R.id.editTextTextMultiLineAttrezzDialogGiornLav);
    EditText larghezzaX = d.findViewById(R.id.editTextTextLarghezzaDialogGiornLav);
    EditText lunghezzaX = d.findViewById(R.id.editTextTextLunghezzaDialogGiornLav);
    EditText altezzaX = d.findViewById(R.id.editTextTextAltezzaDialogGiornLav);

        TextView statusX = d.findViewById(R.id.tStatusDialog);
        TextView userX = d.findViewById(R.id.tUserDialog);
        ImageView fotoX = d.findViewById(R.id.imageView11);


        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });

        // The exit button is hidden, so MOD is the visible way back to the form.
        OK.setVisibility(View.VISIBLE);
        MOD.setVisibility(View.VISIBLE);
        esci.setVisibility(View.GONE);

       dataX.setText(TData.getText().toString());
        oraX.setText(TOra.getText().toString());
        riferimentoX.setText(riferimento.getText().toString());
        noteX.setText(note.getText().toString());
        statusX.setText(stat);
        userX.setText(usr);
        // The photo goes through the same PNG bytes that OK will store and is decoded back for
        // display, so the preview shows what gets saved.
        byte[] imageX = getBitmapAsByteArray(bp);

        comuneX.setText(comune.getText().toString());
        localitaX.setText(localita.getText().toString());
        OTIX.setText(numOTI.getText().toString());
        OTDX.setText(numOTD.getText().toString());
        climaX.setText(clima.getText().toString());
        attrezziX.setText(attrezzi.getText().toString());

        // Measurements are copied only for TERMINATO; for any other status the block keeps its
        // layout visibility and its fields stay empty.
        if(stat.equals("TERMINATO")){
            Misure.setVisibility(Misure.VISIBLE);
            lunghezzaX.setText(lunghezza.getText().toString());
            larghezzaX.setText(larghezza.getText().toString());
            altezzaX.setText(altezza.getText().toString());
        }
        fotoX.setImageBitmap(BitmapFactory.decodeByteArray(imageX, 0, imageX.length));

        d.show();

        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbs = Db1.getWritableDatabase();
                /* Vengono registrati i dati */

                valori.put("usr",usr);
                valori.put("descr",riferimento.getText().toString());
                valori.put("data",TData.getText().toString());
                valori.put("ora",TOra.getText().toString());
                valori.put("status",stat);
                valori.put("note",note.getText().toString());
                // The spinner's list is non-empty, so it has a selected item and getSelectedItem
                // returns a value here.
                valori.put("tipologia",Tipologia.getSelectedItem().toString());
                valori.put("ddt",ddt.getText().toString());
                valori.put("foto",scheda_lavoro.getBitmapAsByteArray(bp));
                valori.put("comune",comune.getText().toString());
                valori.put("localita",localita.getText().toString());
                valori.put("num_operai_oti",numOTI.getText().toString());
                valori.put("num_operai_otd",numOTD.getText().toString());
                valori.put("clima",clima.getText().toString());
                valori.put("attrezzature",attrezzi.getText().toString());
                // Each inserted row starts with inviato NO, marking it as not yet sent.
                valori.put("inviato","NO");
                // Measurements go into the insert only for a finished status, as in the preview.
                // Otherwise those columns are left out.
                if(stat.equals("TERMINATO")) {
                    valori.put("lunghezza", lunghezza.getText().toString());
                    valori.put("larghezza", larghezza.getText().toString());
                    valori.put("altezza", altezza.getText().toString());
                }
                // The row goes into scheda_lav. data and ora are the label texts, so they hold
                // whatever the pickers or the start values left there.
                dbs.insert("scheda_lav",null,valori);

                final AlertDialog.Builder builder1 = new AlertDialog.Builder(scheda_lavoro.this);
                builder1.setTitle("SCHEDA LAVORO");
                builder1.setMessage("Registrazione eseguita!");
                // Only OK closes it, so the open dialog's OK cannot store the sheet twice.
                builder1.setCancelable(false);
                builder1.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder1.show();




            }
        });

        // MOD only closes the preview; the form keeps its values.
        MOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });


    }
});


}

    /**
     * Handles the two launches made from onCreate: code 1 for the camera, code 2 for the signature
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { /* gestisce ritorno FOTO e FIRMA */
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1){
            // A missing intent, missing extras, a missing data extra or an empty one all fall back
            // to the placeholder. bp is therefore not left null, and a capture with no result
            // replaces an earlier photo with the placeholder.
            if (data == null || data.getExtras() == null || data.getExtras().get("data") == null
                    || data.getExtras().get("data").toString().isEmpty()) {
                Log.d("data in empty", "VUOTO");
                bp = BitmapFactory.decodeResource(context.getResources(), R.drawable.foto);
            }
            else {
                Log.d("Foto scattata", "OK");
                bp= (Bitmap)data.getExtras().get("data");
            }
            ImFoto.setImageBitmap(bp);
        }
        // Only RESULT_OK is handled. The signature screen must return a byte array extra named
        // foto, which is decoded for ImFirma; the local A here shadows the String array field.
        if(requestCode == 2){
            if (resultCode == RESULT_OK){
                F2 = 1;  /* FIRMA OK */
                byte[] A = (byte[]) data.getExtras().get("foto");
               bp2 = BitmapFactory.decodeByteArray(A,0,A.length);
                ImFirma.setImageBitmap(bp2);
            }
        }
    }

     /**
      * Encodes a bitmap as PNG bytes for the foto column and for the preview. PNG is lossless, so
      * the encoder ignores the quality of 100; the bitmap must not be null.
      */
     public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
         return outputStream.toByteArray();
     }

}

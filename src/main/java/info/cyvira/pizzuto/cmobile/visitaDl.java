/*
 * Records a site visit. The screen shows the current date and time and takes annotations, site,
 * locality and signature. On Registra it stores these in visiteDl together with the last GPS fix
 * and the logged-in usr. The date and time saved are the ones shown when the screen opened, not
 * the moment of the tap. Archivio opens archivio_dl, and Esci closes the screen without storing.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

/**
 * Site visit of the works director: stores one visiteDl row, marked as not yet sent, and opens
 * the archive of visits.
 */
public class visitaDl extends AppCompatActivity {

    private Button registra, archivio, esci;
    private EditText annotazioni, cantiere, localita, firma;
    TextView TData, TOra;
    String usr;
    ContentValues valori = new ContentValues();
    Db Db1 = new Db(this);
    SQLiteDatabase dbs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visita_dl);
        // usr comes from the calling menu's intent extra and ends up in the usr column of each
        // stored visit.
        usr = getIntent().getStringExtra("usr");

        TData = findViewById(R.id.tDataVisitaDl);
        TOra = findViewById(R.id.tOraVisitaDl);
        annotazioni = findViewById(R.id.editTextAnnotazioniDl);
        cantiere = findViewById(R.id.editTextCantiereDl);
        localita = findViewById(R.id.editTextLocalitaDl);
        firma = findViewById(R.id.editTextFirmaDl);
        registra = findViewById(R.id.bRegistraDl);
        archivio = findViewById(R.id.bArchivioDl);
        esci = findViewById(R.id.bEsciDl);

        // These texts are read back on Registra, so they fix the stored time: a screen opened at
        // 09:58 and saved at 10:03 stores ora 09:58.
        TData.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        TOra.setText(new SimpleDateFormat("HH:mm").format(new Date()));

        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        archivio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // archivio_dl is started without any extras, including usr.
                startActivity(new Intent(getApplicationContext(), archivio_dl.class));
            }
        });

        registra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(visitaDl.this);
                builder1.setTitle("VISITA DL");
                // Without a cantiere nothing is stored and the dialog's OK only closes it.
                if (cantiere.getText().toString().isEmpty()) {
                    builder1.setMessage("Inserire il cantiere");
                    builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else {
                    // Every field except cantiere may be empty and is stored exactly as typed.
                    dbs = Db1.getWritableDatabase();
                    valori.put("data", TData.getText().toString());
                    valori.put("ora", TOra.getText().toString());
                    valori.put("annotazioni", annotazioni.getText().toString());
                    valori.put("cantiere", cantiere.getText().toString());
                    valori.put("localita", localita.getText().toString());
                    valori.put("firma", firma.getText().toString());
                    // gpsx stays null until Autostart has a fix, and the gps column then holds
                    // NULL.
                    valori.put("gps", MainActivity.gpsx);
                    valori.put("usr", usr);
                    // valori is reused across taps, but every key is put again each time, so each
                    // insert writes the current field values.
                    valori.put("inviato", "NO");
                    dbs.insert("visiteDl", null, valori);
                    builder1.setMessage("Registrazione eseguita!");
                    builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The screen finishes only after the row is stored and the user has
                            // acknowledged the confirmation.
                            finish();
                        }
                    });
                }
                // One show serves both branches because the message and button were already chosen
                // above.
                builder1.show();
            }
        });

    }// END ON CREATE

}

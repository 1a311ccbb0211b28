/*
 * Lets a user record one attendance entry by hand by typing a matricola, name, reason and notes
 * and then pressing Entrata or Uscita. Both buttons go through inserisci. It refuses an empty
 * matricola with a dialog. Otherwise it writes a presenze row with the current date and time, the
 * last GPS fix from MainActivity.gpsx and the logged-in usr. The success dialog's OK closes the
 * screen, and Esci closes it without storing anything.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

/**
 * Single clock-in/out entered by hand: one "presenze" row per button, with motivo and note typed
 * in, marked as not yet sent.
 */
public class singolo extends AppCompatActivity {
    EditText Matricola, Nominativo, Motivo, Note;
    Button Entrata, Uscita, Esci;
    String usr;
    Db Db1 = new Db(this);
    SQLiteDatabase dbs;
    ContentValues valori = new ContentValues();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singolo);

        Matricola = findViewById(R.id.editTextMatricolaSingolo);
        Nominativo = findViewById(R.id.editTextNominativoSingolo);
        Motivo = findViewById(R.id.editTextMotivoSingolo);
        Note = findViewById(R.id.editTextNoteSingolo);
        Entrata = findViewById(R.id.bEntrataSingolo);
        Uscita = findViewById(R.id.bUscitaSingolo);
        Esci = findViewById(R.id.bEsciSingolo);

        // usr arrives as an intent extra from the calling menu and goes into every row stored
        // here; without the extra it is null.
        usr = getIntent().getStringExtra("usr");

        Entrata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inserisci("E");
            }
        });
        Uscita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inserisci("U");
            }
        });
        Esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * EU is "E" for entrata, "U" for uscita. Date and time are taken now, as lettura stores them.
     */
    private void inserisci(String EU) {
        AlertDialog.Builder builder = new AlertDialog.Builder(singolo.this);
        builder.setTitle("PRESENZE");
        // Only the matricola is required; nominativo, motivo and note may be stored as empty
        // strings.
        if (Matricola.getText().toString().length() < 1) {
            builder.setMessage("Inserire la matricola");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            return;
        }
        dbs = Db1.getWritableDatabase();
        // Example: a clock-in at 8:05 in the morning on 5 March 2024 stores data 05-03-2024 and
        // ora 08:05, because HH is the 24-hour clock.
        valori.put("data", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        valori.put("ora", new SimpleDateFormat("HH:mm").format(new Date()));
        valori.put("matricola", Matricola.getText().toString());
        valori.put("nominativo", Nominativo.getText().toString());
        // squadra is stored empty because this screen has no field for it.
        valori.put("squadra", "");
        valori.put("e_u", EU);
        valori.put("motivo", Motivo.getText().toString());
        valori.put("note", Note.getText().toString());
        // gpsx is still null if Autostart has no fix yet; ContentValues then stores SQL NULL in
        // the gps column.
        valori.put("gps", MainActivity.gpsx);
        valori.put("usr", usr);
        valori.put("inviato", "NO");
        dbs.insert("presenze", null, valori);
        dbs.close();
        builder.setMessage("Operazione eseguita!");
        // finish runs from the OK button, so the user sees the confirmation before the screen
        // closes.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }
}

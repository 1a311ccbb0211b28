/*
 * Attendance submenu. Its buttons open the team entry/exit screen, the single-record screen and
 * the sync screen, each passing the user name. The register button first asks for a date in a
 * dialog and then opens leggi_presenze with that date as text. The last button closes this screen.
 */
package info.cyvira.pizzuto.cmobile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class menu_presenze extends AppCompatActivity {
    private Button lista, singolo, registro, esci, Sincro;
    String usr;
    Calendar C;
    DatePickerDialog dpd;
    String dataScelta;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView(R.layout.menu_presenze);

        lista = findViewById(R.id.bPresenze2);
        singolo = findViewById(R.id.bSingoloMenuPres);
        registro = findViewById(R.id.bRegistro);
        esci = findViewById(R.id.bEsciMenuPres);
        Sincro = findViewById(R.id.bSincro);
        usr=getIntent().getStringExtra("usr");
        Log.d ( "usr 1","USR:"+usr );

        // Like the two buttons below it, this listener calls usr.toString(), so it needs the "usr"
        // extra to be set.
        lista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(getApplicationContext(), menu_nfc.class);
                i.putExtra("usr",usr.toString());
                startActivity(i);
            }
        } );

        singolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(getApplicationContext(), singolo.class);
                i.putExtra("usr",usr.toString());
                startActivity(i);
            }
        } );
        Sincro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(getApplicationContext(), sincro.class);
                i.putExtra("usr",usr.toString());
                startActivity(i);
            }
        } );
        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                finish();
            }
        } );
        registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // The calendar is read again on each click, so the dialog always opens on the
                // current day.
                C = Calendar.getInstance ();
                int day = C.get ( Calendar.DAY_OF_MONTH );
                // Calendar.MONTH is zero-based. The picker takes it in that form, and onDateSet
                // adds 1 back.
                int month = C.get ( Calendar.MONTH );
                int year = C.get ( Calendar.YEAR );

                Log.d ( "LEGGO giorno", " " + day );
                Log.d ( "LEGGO mese", " " + month );
                Log.d ( "LEGGO anno", " " + year );

                dpd = new DatePickerDialog ( menu_presenze.this,
                        new DatePickerDialog.OnDateSetListener () {

                            @Override
                            public void onDateSet (DatePicker datePicker, int mYear, int mMonth, int mDay) {
                                // The date is built as day-month-year without zero padding. For
                                // example, day 5 with month index 2 gives "5-3-" followed by the
                                // year.
                                dataScelta = mDay + "-" + (mMonth + 1) + "-" + mYear;
                                Intent intent = new Intent ( menu_presenze.this.getApplicationContext (), leggi_presenze.class );
                                // Only the chosen date is passed to leggi_presenze, not the user
                                // name.
                                intent.putExtra ( "data_scelta", dataScelta );
                                startActivity ( intent );
                            }
                        }, year, month, day );
                dpd.show ();

            }
        } );
    }
}

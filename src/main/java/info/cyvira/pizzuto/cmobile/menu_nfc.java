/*
 * Shows the entry and exit choices for a team. Both buttons open lettura with the direction flag
 * "E" or "U", an empty reason, the team number typed into the text box and the user name passed
 * in. A close button finishes the screen.
 */
package info.cyvira.pizzuto.cmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class menu_nfc extends AppCompatActivity {
    Button Esci,Entrata, Uscita;
    EditText NumSquad;
    String usr;

    String STQ = "X";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.nfc );
        Entrata = findViewById ( R.id.buttonEntrata );
        Uscita = findViewById ( R.id.buttonUscita );
        Esci = findViewById(R.id.NfcEsci);
        NumSquad=findViewById(R.id.editTextNfcSquadra);
        usr=getIntent ().getStringExtra ( "usr" );
        Esci.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (View view) {

                finish ();
            }
        } );


        // The team number is passed exactly as typed and may be empty. MOTIVO is always empty from
        // this screen.
        Entrata.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (View view) {

                Intent i = new Intent ( getApplicationContext (), lettura.class );
                i.putExtra ( "EU", "E" );
                i.putExtra ( "MOTIVO", "" );
                i.putExtra ( "SQ", NumSquad.getText ().toString ()  );
                i.putExtra("usr",usr);
                startActivity ( i );
            }
        } );
        Uscita.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick (View view) {

                Intent i = new Intent ( getApplicationContext (), lettura.class );
                // This differs from the entry button only in the EU value, "U" instead of "E".
                i.putExtra ( "EU", "U" );
                i.putExtra ( "MOTIVO", "" );
                i.putExtra ( "SQ",  NumSquad.getText ().toString () );
                i.putExtra("usr",usr);
                startActivity ( i );

            }
        } );

    }
    /**
     * onResume and onPause only call the superclass and add no behaviour.
     */
    @Override
    protected void onResume () {
        super.onResume ();

    }
    @Override
    protected void onPause () {
        super.onPause ();

    }

}

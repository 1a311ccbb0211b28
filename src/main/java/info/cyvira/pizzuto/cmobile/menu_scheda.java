/*
 * Work-record submenu. Three buttons open scheda_lavoro, vis_registro and visitaDl, each receiving
 * the user name from the "usr" extra unchanged, and the fourth button closes this screen.
 */
package info.cyvira.pizzuto.cmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class menu_scheda extends AppCompatActivity {
    private Button scheda, registro,esci,VisitaDl;
    String usr;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView(R.layout.menu_scheda);
        // The name is forwarded as received, even when it is null, because no listener here calls
        // a method on it.
        usr=getIntent().getStringExtra("usr");
        scheda = findViewById(R.id.bScheda);
        registro = findViewById(R.id.bSchedaVis);
        VisitaDl = findViewById(R.id.bDL);
        esci = findViewById(R.id.bEsciMenuScheda);

        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                finish();
            }
        } );

        // Opens the screen for a new work sheet, which is presumably the screen that fills the
        // scheda_lav table that the main menu later sends to the server.
        scheda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(getApplicationContext(), scheda_lavoro.class);
                i.putExtra("usr",usr);
                startActivity(i);
            }
        } );
        registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(getApplicationContext(), vis_registro.class);
                i.putExtra("usr",usr);
                startActivity(i);
            }
        } );
        // Opens the site-visit screen. Its visiteDl rows are sent to the server from the main
        // menu's onStart.
        VisitaDl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(getApplicationContext(), visitaDl.class);
                i.putExtra("usr",usr);
                startActivity(i);
            }
        } );
    }
}

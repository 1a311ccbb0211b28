/*
 * Leave submenu. The add and holiday buttons both open the same permessi screen with the user
 * name, and the "pag" extra tells the two requests apart. The view button opens leggi_permessi,
 * and the last button closes this screen.
 */
package info.cyvira.pizzuto.cmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class menu_permessi extends AppCompatActivity {
    Button add, fer, vis, esci;
    String usr;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView(R.layout.menu_permessi);
        usr=getIntent().getStringExtra("usr");
        add = findViewById(R.id.bPermessAdd);
        fer = findViewById(R.id.bFerieAdd);
        vis = findViewById(R.id.bPermessiVis);
        esci = findViewById(R.id.bEsciMenuPermessi);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(getApplicationContext(), permessi.class);
                i.putExtra("usr",usr);
                // "perm" here and "ferie" on the holiday button are the only difference between
                // these two routes into permessi.
                i.putExtra ( "pag", "perm" );
                startActivity(i);
            }
        } );
        fer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Intent i = new Intent(getApplicationContext(), permessi.class);
                i.putExtra("usr",usr);
                i.putExtra ( "pag", "ferie" );
                startActivity(i);
            }
        } );
        vis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // No user name is passed to the list screen.
                Intent i = new Intent(getApplicationContext(), leggi_permessi.class);
                startActivity(i);
            }
        } );
        esci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                finish();
            }
        } );
    }
}

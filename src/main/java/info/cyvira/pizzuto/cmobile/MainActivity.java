package info.cyvira.pizzuto.cmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Launcher: login screen. The first login on an empty personale table registers that matricola
 * and password as this device's user; later logins must match a stored row.
 */
public class MainActivity extends AppCompatActivity {
    // Same base as the service, so the app holds one value only.
    public static String url_x = Autostart.url_x;
    // Last GPS fix, written by Autostart and stored by lettura and singolo.
    public static String gpsx;
    EditText Login, Password;
    Button Accedi;
    Db Db1 = new Db(this);
    Cursor cur = null;
    SQLiteDatabase dbl, dbs;
    ContentValues valori = new ContentValues();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Login = findViewById(R.id.editTextLogin);
        Password = findViewById(R.id.editTextPassword);
        Accedi = findViewById(R.id.bAccedi);

        // Autostart stops early without a location permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        Accedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String matricola = Login.getText().toString();
                String password = Password.getText().toString();
                if (matricola.length() < 1 || password.length() < 1) {
                    avviso("Inserire login e password");
                    return;
                }
                dbl = Db1.getReadableDatabase();
                cur = dbl.rawQuery("SELECT * FROM personale", null);
                int conto = cur.getCount();
                cur = dbl.rawQuery("SELECT * FROM personale where matricola=? AND password=?", new String[]{matricola, password});
                int trovato = cur.getCount();
                dbl.close();
                if (conto == 0) {
                    // Nothing else writes personale: the first login becomes this device's user.
                    valori.clear();
                    dbs = Db1.getWritableDatabase();
                    valori.put("matricola", matricola);
                    valori.put("password", password);
                    dbs.insert("personale", null, valori);
                    dbs.close();
                } else if (trovato == 0) {
                    avviso("Login o password errati");
                    return;
                }
                Intent i = new Intent(getApplicationContext(), menu.class);
                i.putExtra("usr", matricola);
                startActivity(i);
                startService(new Intent(MainActivity.this, Autostart.class));
            }
        });
    }

    private void avviso(String messaggio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("LOGIN");
        builder.setMessage(messaggio);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}

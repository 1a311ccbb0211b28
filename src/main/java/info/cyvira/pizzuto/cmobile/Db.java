/*
 * Opens the local database DBCheck and defines its six tables, several of which carry an inviato
 * column marking whether a row has reached the server. onCreate builds the full version-3 schema
 * at once on a fresh install. onUpgrade brings older files to the same shape by applying each
 * missing step in version order.
 */
package info.cyvira.pizzuto.cmobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db extends SQLiteOpenHelper {

    private static final String DB_NAME = "DBCheck";
    /**
     * Raising this number makes Android call onUpgrade on existing files, so each increase needs a
     * matching step there.
     */
    private static final int DB_VERSION = 3;



    public Db(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql5 = "";
        sql5 +="CREATE TABLE personale(";
        sql5 +="_id INTEGER PRIMARY KEY,";
        sql5 +="matricola TEXT,";
        sql5 +="password TEXT";
        sql5 +=")";
        db.execSQL(sql5);


        String sql3 = "";
        // Column order matters: Autostart reads presenze rows by position, with _id at 0 and usr
        // at 10, and inviato holds 'NO' until the server confirms the row, then 'SI'.
        sql3 +="CREATE TABLE presenze(";
        sql3 +="_id INTEGER PRIMARY KEY,";
        sql3 +="data TEXT,";
        sql3+= "ora TEXT,";
        sql3+= "matricola TEXT,";
        sql3+= "nominativo TEXT,";

        sql3+= "squadra TEXT,";
        sql3+= "e_u TEXT,";
        sql3+= "motivo TEXT,";
        sql3+= "note TEXT,";
        sql3+= "gps TEXT,";

        sql3+= "usr TEXT,";
        sql3+= "inviato TEXT";
        sql3+=")";
        db.execSQL(sql3);

        String sql4 = "";
        sql4 +="CREATE TABLE scheda_lav(";
        sql4 +="_id INTEGER PRIMARY KEY,";
        sql4 +="usr TEXT,";
        sql4 +="descr TEXT,";
        sql4+= "data TEXT,";
        sql4+= "ora TEXT,";

        sql4+= "status TEXT,";
        sql4+= "tipologia TEXT,";
        // foto stores raw image bytes as a BLOB; every other column here is TEXT, including the
        // measurements.
        sql4+= "foto BLOB,";
        sql4+= "note TEXT,";
        sql4+= "comune TEXT,";

        sql4+= "localita TEXT,";
        sql4+= "num_operai_oti TEXT,";
        sql4+= "num_operai_otd TEXT,";
        sql4+= "clima TEXT,";
        sql4+= "attrezzature TEXT,";
        sql4+= "ddt TEXT,";

        sql4+= "inviato TEXT,";
        sql4+= "lunghezza TEXT,";
        sql4+= "larghezza TEXT,";
        sql4+= "altezza TEXT";
        sql4+=")";
        db.execSQL(sql4);
        



        String sql6 = "";
        sql6 +="CREATE TABLE permessi(";
        sql6 +="_id INTEGER PRIMARY KEY,";
        sql6 +="matricola TEXT,";
        sql6 +="nominativo TEXT,";
        sql6+= "data_dal TEXT,";
        sql6+= "data_al TEXT,";
        sql6+= "ore_dalle TEXT,";
        sql6+= "ore_alle TEXT,";
        sql6+= "note TEXT,";
        sql6+= "data_ins TEXT,";
        sql6+= "usr TEXT,";
        sql6+= "inviato TEXT,";
        sql6+= "motivo TEXT";
        sql6+=")";
        db.execSQL(sql6);

        String sql8 = "";
        sql8 +="CREATE TABLE posizioni(";
        sql8 +="_id INTEGER PRIMARY KEY,";
        sql8 +="dispositivo TEXT,";
        sql8 +="data TEXT,";

        sql8 +="ora TEXT,";
        sql8 +="gps TEXT";
        sql8+=")";
        db.execSQL(sql8);

        String sql9 = "";
        sql9 +="CREATE TABLE visiteDl(";
        sql9 +="_id INTEGER PRIMARY KEY,";
        sql9+= "data TEXT,";
        sql9+= "ora TEXT,";
        sql9+= "annotazioni TEXT,";
        sql9+= "cantiere TEXT,";
        sql9+= "localita TEXT,";
        sql9+= "firma TEXT,";
        sql9+= "gps TEXT,";
        sql9+= "usr TEXT,";
        sql9+= "inviato TEXT";
        sql9+=")";
        db.execSQL(sql9);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Aggiungi la nuova colonna "motivo" alla tabella permessi
            aggiungiColonnaPermessi(db);
        }
        if (oldVersion < 3) {

            CreaVisiteDl(db);
        }
    }

    private void aggiungiColonnaPermessi(SQLiteDatabase db) {

        String sqlagg1 = "ALTER TABLE permessi "
                + "ADD COLUMN " + "motivo" + " TEXT;";
        db.execSQL(sqlagg1);

    }


    /**
     * Must stay identical to the visiteDl definition in onCreate, otherwise upgraded and fresh
     * installs end up with different schemas.
     */
    private void CreaVisiteDl(SQLiteDatabase db) {

        String sql9 = "";
        sql9 +="CREATE TABLE visiteDl(";
        sql9 +="_id INTEGER PRIMARY KEY,";
        sql9+= "data TEXT,";
        sql9+= "ora TEXT,";
        sql9+= "annotazioni TEXT,";
        sql9+= "cantiere TEXT,";
        sql9+= "localita TEXT,";
        sql9+= "firma TEXT,";
        sql9+= "gps TEXT,";
        sql9+= "usr TEXT,";
        sql9+= "inviato TEXT";
        sql9+=")";
        db.execSQL(sql9);

    }




}

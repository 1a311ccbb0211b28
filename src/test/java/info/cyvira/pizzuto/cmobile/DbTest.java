/*
 * Checks with Robolectric that Db builds a fresh database with all six tables and that it raises
 * older database files to version 3. The upgrade tests first write a DBCheck file by hand, with
 * the old tables and version number. They then open it through Db so its upgrade path runs.
 * Finally they compare the resulting column lists and check that a permessi row written before the
 * upgrade is still there.
 */
package info.cyvira.pizzuto.cmobile;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Db creates the schema and upgrades version 1 and 2 files to 3. */
@RunWith(RobolectricTestRunner.class)
public class DbTest {
    /**
     * Column names in table order, separated by single spaces; cols returns the same form, so a
     * whole table layout compares as one string.
     */
    private static final String PERMESSI = "_id matricola nominativo data_dal data_al ore_dalle ore_alle note data_ins usr inviato";
    private static final String VISITE = "_id data ora annotazioni cantiere localita firma gps usr inviato";
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String cols(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(s.length() > 0 ? " " : "").append(c.getString(1));
        return s.toString();
    }

    private static String create(String table, String cols) {
        // substring(4) drops the leading "_id " and each remaining space becomes a TEXT column
        // separator: "_id a b" gives CREATE TABLE t(_id INTEGER PRIMARY KEY,a TEXT,b TEXT).
        return "CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY," + cols.substring(4).replace(" ", " TEXT,") + " TEXT)";
    }

    @Test
    public void newFileHasSixTables() {
        SQLiteDatabase db = new Db(ctx).getReadableDatabase();
        // These four tables are only checked to exist, through a non-empty column list; permessi
        // and visiteDl must match exactly.
        for (String t : new String[]{"personale", "presenze", "scheda_lav", "posizioni"}) assertNotEquals(t, "", cols(db, t));
        assertEquals(PERMESSI + " motivo", cols(db, "permessi"));
        assertEquals(VISITE, cols(db, "visiteDl"));
    }

    private void upgrade(int version, String permessi) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("DBCheck"), null);
        old.execSQL(create("personale", "_id matricola password"));
        old.execSQL(create("presenze", "_id data ora matricola nominativo squadra e_u motivo note gps usr inviato"));
        old.execSQL(create("scheda_lav", "_id usr descr data ora status tipologia foto note comune localita "
                + "num_operai_oti num_operai_otd clima attrezzature ddt inviato lunghezza larghezza altezza"));
        // The shape of permessi depends on the version being upgraded: the version 1 file lacks
        // motivo and the version 2 file has it, and neither file has visiteDl.
        old.execSQL(create("permessi", permessi));
        old.execSQL(create("posizioni", "_id dispositivo data ora gps"));
        // This row must survive the upgrade, so the upgrade cannot simply drop and recreate
        // permessi.
        old.execSQL("INSERT INTO permessi(matricola,inviato) VALUES('123','NO')");
        old.setVersion(version);
        old.close();
        SQLiteDatabase db = new Db(ctx).getReadableDatabase();
        assertEquals(3, db.getVersion());
        assertEquals(PERMESSI + " motivo", cols(db, "permessi"));
        assertEquals(VISITE, cols(db, "visiteDl"));
        Cursor c = db.rawQuery("SELECT matricola,inviato FROM permessi", null);
        assertTrue(c.moveToFirst());
        // Both values and the row count are joined into one string, so a single assertion reports
        // all three.
        assertEquals("123 NO 1", c.getString(0) + " " + c.getString(1) + " " + c.getCount());
    }

    @Test
    public void version1FileUpgrades() {
        upgrade(1, PERMESSI);
    }

    @Test
    public void version2FileUpgrades() {
        upgrade(2, PERMESSI + " motivo");
    }
}

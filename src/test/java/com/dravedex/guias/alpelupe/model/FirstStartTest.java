/*
 * Checks, under Robolectric, what a first start of the app leaves behind and what later starts do
 * with it. The first test checks that the application start has already built the AppRuralDB
 * database with its tables and seed rows, stored a key and set up the image loader. The second
 * rolls that database back to an older version, then checks that DatabaseHelper.initDatabase
 * brings back the same tables and columns. The third checks that preferences are stored in
 * encrypted form and read back after the key is loaded again. Each test opens and closes the
 * database file itself.
 */
package com.dravedex.guias.alpelupe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.guias.alpelupe.util.Crypto;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Opens the file directly, read-write, so a test can change the schema; the caller must close
     * it before the helper reopens it.
     */
    private static SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(MyApplication.context.getDatabasePath("AppRuralDB").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Reads the first column of the first row, so the query must return a row, as COUNT(*) always
     * does.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Table name to its column names. */
    private static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
        // Sorted map and sets make the comparison ignore table and column order.
        Map<String, TreeSet<String>> tables = new TreeMap<>();
        // Leaves out android_metadata and SQLite's own tables, so only the app's tables are
        // compared.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null)) {
            while (c.moveToNext()) {
                TreeSet<String> columns = new TreeSet<>();
                try (Cursor info = db.rawQuery("PRAGMA table_info(" + c.getString(0) + ")", null)) {
                    while (info.moveToNext()) columns.add(info.getString(1));
                }
                tables.put(c.getString(0), columns);
            }
        }
        return tables;
    }

    @Test
    public void firstStartCreatesSeedsAndInitialises() {
        SQLiteDatabase db = open();
        // Exactly these twelve tables, with no extras.
        assertEquals(new TreeSet<>(Arrays.asList("acercade", "articulo", "categoria", "categoriafiltro", "favorito",
                "gpxpunto", "imagen", "info", "municipio", "provincia", "tag", "tipo_alojamiento")), schema(db).keySet());
        assertEquals(1, count(db, "SELECT COUNT(*) FROM provincia"));
        // Seed data: 45 municipalities under province code 30.
        assertEquals(45, count(db, "SELECT COUNT(*) FROM municipio WHERE provincia=30"));
        try (Cursor c = db.rawQuery("SELECT nombre FROM municipio WHERE municipio=30003", null)) {
            c.moveToFirst();
            assertEquals("Águilas", c.getString(0));
        }
        db.close();
        // The first start stored a key under key.base64, readable without decryption.
        assertFalse(PreferenceUtils.getPlainString("key.base64", "").isEmpty());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void oldDatabaseIsUpgradedToTheCurrentColumns() {
        SQLiteDatabase db = open();
        // The fresh schema is the target the upgrade must reach again.
        Map<String, TreeSet<String>> current = schema(db);
        // the schema of version 19011900: before the tag and accommodation tables and the later columns
        db.execSQL("DROP TABLE tag");
        db.execSQL("DROP TABLE tipo_alojamiento");
        for (String column : new String[]{"orden"}) db.execSQL("ALTER TABLE categoria DROP COLUMN " + column);
        for (String column : new String[]{"reservadirecta", "codigo_app", "visible", "codigo_app_padre", "sector"})
            db.execSQL("ALTER TABLE articulo DROP COLUMN " + column);
        for (String column : new String[]{"reservadirecta", "mainscreen", "app_padre", "flash_category", "flash_categories", "weather"})
            db.execSQL("ALTER TABLE info DROP COLUMN " + column);
        // An old version number makes initDatabase run its upgrade steps.
        db.setVersion(19011900);
        db.close();

        DatabaseHelper.initDatabase();

        db = open();
        assertEquals(current, schema(db));
        // The upgrade ends at the current version, 19011913.
        assertEquals(19011913, db.getVersion());
        db.close();
    }

    @Test
    public void encryptedPreferencesRoundTripAcrossStarts() throws Exception {
        PreferenceUtils.putLong("lugar.id", 3556L);
        PreferenceUtils.putBoolean("download.images", true);
        PreferenceUtils.putIntegerList("APP_MAP_TAG_FILTER", new ArrayList<>(Arrays.asList(4, 8, 15)));
        // The raw stored value must not hold the number in clear text.
        assertFalse(PreferenceUtils.getPlainString("lugar.id", "3556").contains("3556"));

        Crypto.initKey("CRYPTO_KEY_PLACEHOLDER"); // the next start reads the stored key
        assertEquals(3556L, PreferenceUtils.getLong("lugar.id", 0));
        assertTrue(PreferenceUtils.getBoolean("download.images", false));
        assertEquals(Arrays.asList(4, 8, 15), PreferenceUtils.getIntegerList("APP_MAP_TAG_FILTER"));

        // A value that cannot be decrypted makes getLong fall back to the given default, 7.
        PreferenceUtils.putString("lugar.id", "not a ciphertext");
        assertEquals(7L, PreferenceUtils.getLong("lugar.id", 7));
    }
}

/*
 * Local SQLite schema for the app. initDatabase opens the database once at startup, which either
 * creates every table on a fresh install or migrates an older file step by step. A static flag set
 * inside createTables tells initDatabase that the schema was just built, and only then are
 * provinces and municipalities loaded from the app's assets. Upgrades compare the stored version
 * against a series of increasing thresholds, each guarding the statements introduced with it. A
 * database several versions behind therefore runs every block it missed, in order.
 */
package com.dravedex.guias.alpelupe.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.guias.alpelupe.api.dto.Municipality;
import com.dravedex.guias.alpelupe.api.dto.Province;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;

/**
 * Clase que almacena los datos de la aplicación en una base de datos local implementando las
 * llamadas necesarias
 */
public class DatabaseHelper extends com.dravedex.guias.alpelupe.util.DatabaseHelper {

    /**
     * Static and only ever set to true, by createTables. Once the schema has been built it stays
     * true for the rest of the process.
     */
    public static boolean databaseCreated;

    /**
     * Private, so initDatabase is the one place that creates an instance.
     */
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, name, factory, version);
    }

    /**
     * Builds the full current schema in one pass, so it must be kept in step with the upgrade
     * blocks. Any column added there has to appear here too, or fresh installs and upgraded
     * installs will differ.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE provincia (" +
                "provincia INTEGER," +
                "nombre TEXT," +
                "PRIMARY KEY (provincia))");

        db.execSQL("CREATE TABLE municipio (" +
                "municipio INTEGER," +
                "nombre TEXT," +
                "provincia INTEGER," +
                "PRIMARY KEY (municipio))");

        db.execSQL("CREATE TABLE articulo (" +
                "articulo INTEGER," +
                "directorio INTEGER," +
                "nombre TEXT," +
                "descripcion TEXT," +
                "descripcion2 TEXT," +
                "categoria INTEGER," +
                "direccion TEXT," +
                "cp TEXT," +
                "telefono TEXT," +
                "whatsapp TEXT," +
                "email TEXT," +
                "web TEXT," +
                "facebook TEXT," +
                "gmaps TEXT," +
                "tripadvisor TEXT," +
                "municipio INTEGER," +
                "provincia INTEGER," +
                "latitud REAL," +
                "longitud REAL," +
                "descuento TEXT," +
                "orden INTEGER," +
                "gpx TEXT,"+
                "reservadirecta TEXT,"+
                "codigo_app TEXT,"+
                "visible INTEGER,"+
                "codigo_app_padre TEXT,"+
                "sector TEXT,"+
                "PRIMARY KEY (articulo))");

        db.execSQL("CREATE TABLE favorito (" +
                "articulo INTEGER," +
                "PRIMARY KEY (articulo))");

        // padre refers back to categoria, linking a category to its parent row in the same table.
        db.execSQL("CREATE TABLE categoria (" +
                "categoria INTEGER," +
                "nombre TEXT," +
                "subtitulo TEXT," +
                "descripcion TEXT," +
                "padre INTEGER REFERENCES categoria," +
                "imagen TEXT," +
                "imagen2 TEXT," +
                "imagen3 TEXT," +
                "total INTEGER," +
                "orden INTEGER," +
                "PRIMARY KEY (categoria))");

        db.execSQL("CREATE TABLE info (" +
                "nombre TEXT," +
                "sector TEXT," +
                "descripcion TEXT," +
                "eslogan TEXT," +
                "direccion TEXT," +
                "cp TEXT," +
                "telefono TEXT," +
                "fax TEXT," +
                "whatsapp TEXT," +
                "email TEXT," +
                "facebook TEXT," +
                "gmaps TEXT," +
                "tripadvisor TEXT," +
                "municipio INTEGER," +
                "provincia INTEGER," +
                "latitud REAL," +
                "longitud REAL," +
                "web TEXT," +
                "icono TEXT," +
                "solicitarCodigos INTEGER," +
                "mostrarDescuentos INTEGER," +
                "reservadirecta TEXT," +
                "mainscreen TEXT," +
                "app_padre TEXT, " +
                "flash_category INTEGER," +
                "flash_categories TEXT," +
                "weather TEXT)");

        // imagen has no primary key, so several rows may share the same article and image.
        db.execSQL("CREATE TABLE imagen (" +
                "imagen TEXT," +
                "articulo INTEGER," +
                "texto TEXT," +
                "inicio INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE categoriafiltro (" +
                "categoria INTEGER," +
                "PRIMARY KEY (categoria))");


        db.execSQL("CREATE TABLE acercade (" +
                "titulo TEXT," +
                "subtitulo TEXT," +
                "web TEXT," +
                "descripcion TEXT," +
                "email TEXT," +
                "telefono TEXT," +
                "whatsapp TEXT," +
                "facebook TEXT," +
                "tripadvisor TEXT)");

        db.execSQL("CREATE TABLE gpxpunto (" +
                "articulo INTEGER," +
                "latitud REAL," +
                "longitud REAL)"
        );

        db.execSQL("CREATE TABLE tag (" +
                "tag_id INTEGER," +
                "name TEXT," +
                "description TEXT," +
                "icon TEXT,"+
                "id_articulo INTEGER,"+
                "checked INTEGER)");

        db.execSQL("CREATE TABLE tipo_alojamiento (" +
                "tipo_alojamiento_id INTEGER," +
                "nombre TEXT," +
                "id_articulo INTEGER)");


        // Stores the default notification ringtone preference alongside the new schema, so a fresh
        // install starts with it set.
        PreferenceUtils.putString("notif.ringtone",
                "content://settings/system/notification_sound");

        // Read by initDatabase after the open to decide whether to load the asset data.
        databaseCreated = true;
    }

    static void initDatabase() {

        // The version passed here must be at least as large as every threshold in onUpgrade. With
        // 19011913, every block's condition is false for a database already at this version, so
        // nothing reruns.
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.context, "AppRuralDB", null,
                19011913);

        // The database is opened only for its side effect: opening is when onCreate or onUpgrade
        // runs, and the flag checked next depends on that.
        dbHelper.getReadableDatabase();
        dbHelper.close();

        // False on a normal start, since the schema already exists and createTables did not run.
        if (databaseCreated) {
            Province.loadFromAssets();
            Municipality.loadFromAssets();
        }
    }

    /**
     * Runs for a new database file; builds every table and raises the creation flag.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For very old databases everything is rebuilt: tables are dropped, preferences are wiped
        // and the schema is recreated. Preferences are cleared before createTables so that the
        // ringtone default it writes survives. The conditions below are not exclusive, so such a
        // database then also runs every later block against the freshly built schema.
        if (oldVersion < 16041304) {

            execSafely(db, "DROP TABLE IF EXISTS provincia");
            execSafely(db, "DROP TABLE IF EXISTS municipio");
            execSafely(db, "DROP TABLE IF EXISTS articulo");
            execSafely(db, "DROP TABLE IF EXISTS favorito");
            execSafely(db, "DROP TABLE IF EXISTS categoria");
            execSafely(db, "DROP TABLE IF EXISTS info");
            execSafely(db, "DROP TABLE IF EXISTS imagen");
            execSafely(db, "DROP TABLE IF EXISTS categoriafiltro");
            execSafely(db, "DROP TABLE IF EXISTS acercade");

            PreferenceUtils.clearPreferences();

            createTables(db);
        }

        if (oldVersion < 16082601) {
            // Rows already present when the column is added get 1, while a table built by
            // createTables defaults new rows to 0.
            execSafely(db, "ALTER TABLE imagen ADD COLUMN inicio INTEGER DEFAULT 1");
        }

        if (oldVersion < 16082901) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN descuento TEXT");
        }

        // Upgraded installs get the same ringtone default that createTables writes for fresh ones.
        if (oldVersion < 16090102) {
            PreferenceUtils.putString("notif.ringtone",
                    "content://settings/system/notification_sound");
        }

        if (oldVersion < 16090501) {
            execSafely(db, "ALTER TABLE info ADD COLUMN solicitarCodigos INTEGER");
        }

        if (oldVersion < 16112102) {
            execSafely(db, "ALTER TABLE acercade ADD COLUMN telefono TEXT");
            execSafely(db, "ALTER TABLE acercade ADD COLUMN whatsapp TEXT");
        }

        if (oldVersion < 16112201) {
            execSafely(db, "ALTER TABLE acercade ADD COLUMN facebook TEXT");
        }

        if (oldVersion < 17061603) {
            execSafely(db, "ALTER TABLE acercade ADD COLUMN tripadvisor TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN whatsapp TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN email TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN web TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN facebook TEXT");
            execSafely(db, "ALTER TABLE articulo ADD COLUMN tripadvisor TEXT");
            execSafely(db, "ALTER TABLE info ADD COLUMN tripadvisor TEXT");
            execSafely(db, "ALTER TABLE info ADD COLUMN mostrarDescuentos INTEGER");
        }

        if (oldVersion < 17061901) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN gmaps TEXT");
            execSafely(db, "ALTER TABLE info ADD COLUMN gmaps TEXT");
        }

        if (oldVersion < 17070301) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN orden INTEGER");
        }

        if (oldVersion < 17090401) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN directorio INTEGER");
        }

        if (oldVersion < 17090403) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN gpx INTEGER");
        }
        if (oldVersion < 18112101) {
            execSafely(db, "CREATE TABLE gpxpunto (" +
                    "articulo INTEGER," +
                    "latitud REAL," +
                    "longitud REAL)"
            );
        }

        if (oldVersion < 19011901) {
            execSafely(db, "ALTER TABLE categoria ADD COLUMN orden INTEGER");
        }

        if (oldVersion < 19011902) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN reservadirecta TEXT");
        }
        if (oldVersion < 19011903) {
            execSafely(db, "ALTER TABLE info ADD COLUMN reservadirecta TEXT");
        }

        if (oldVersion < 19011904) {
            execSafely(db, "ALTER TABLE info ADD COLUMN mainscreen TEXT");
        }

        if (oldVersion < 19011905) {
            // tag and tipo_alojamiento start here with fewer columns than createTables gives them.
            // id_articulo and checked are added by later blocks, so these blocks must stay in this
            // order.
            execSafely(db, "CREATE TABLE tag (" +
                    "tag_id INTEGER," +
                    "name TEXT," +
                    "description TEXT," +
                    "icon TEXT)");

            execSafely(db, "CREATE TABLE tipo_alojamiento (" +
                    "tipo_alojamiento_id INTEGER," +
                    "nombre TEXT)");
        }
        if (oldVersion < 19011906) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN codigo_app TEXT");
            execSafely(db, "ALTER TABLE tag ADD COLUMN id_articulo INTEGER");
            execSafely(db, "ALTER TABLE info ADD COLUMN app_padre TEXT");
        }
        if (oldVersion < 19011907) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN visible INTEGER");
            execSafely(db, "ALTER TABLE info ADD COLUMN flash_category INTEGER");
        }
        if (oldVersion < 19011908) {
            execSafely(db, "ALTER TABLE info ADD COLUMN flash_categories TEXT");
        }
        if (oldVersion < 19011909) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN codigo_app_padre TEXT");
        }
        if (oldVersion < 19011910) {
            execSafely(db, "ALTER TABLE tag ADD COLUMN checked INTEGER");
        }
        if (oldVersion < 19011911) {
            execSafely(db, "ALTER TABLE info ADD COLUMN weather TEXT");
        }
        if (oldVersion < 19011912) {
            execSafely(db, "ALTER TABLE tipo_alojamiento ADD COLUMN id_articulo INTEGER");
        }
        // Example: a database stored at 19011910 fails every earlier test and runs only this block
        // and the two before it. These add weather to info, id_articulo to tipo_alojamiento and
        // sector to articulo.
        if (oldVersion < 19011913) {
            execSafely(db, "ALTER TABLE articulo ADD COLUMN sector TEXT");
        }
    }
}

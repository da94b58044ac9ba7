/*
 * Keeps one process-wide SQLiteOpenHelper, created lazily from MyApplication.context, and hands
 * out readable or writable databases from it. onCreate and onUpgrade are empty, so no schema is
 * built here.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravedex.guias.alpelupe.model.MyApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Written only by the constructor, so getInstance uses the name and version of the last helper
     * constructed. SQLiteOpenHelper rejects a version below 1, so a subclass must be constructed
     * before getDatabase is called.
     */
    private static String dbName;
    private static int dbVersion;
    private static DatabaseHelper instance;


    protected DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        dbName = name;
        dbVersion = version;
    }


    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }


    public static SQLiteDatabase getDatabase(boolean openForWriting) {
        if (openForWriting) {
            return openWritable();
        }
        return openReadable();
    }


    private static SQLiteDatabase openReadable() {
        return getInstance().getReadableDatabase();
    }


    private static SQLiteDatabase openWritable() {
        return getInstance().getWritableDatabase();
    }


    private static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(MyApplication.context, dbName, null, dbVersion);
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Close existing transaction if there's an open one, to end transaction safely.
     */
    public static void endTransactionSafely(SQLiteDatabase db) {
        // endTransaction throws on a closed database or when no transaction is open, so those
        // cases are skipped.
        if (db != null && db.isOpen() && db.inTransaction()) {
            db.endTransaction();
        }
    }


    protected void execSafely(SQLiteDatabase db, String sql) {
        try {
            // Failures are printed and swallowed, so a caller running several statements continues
            // past one that fails.
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

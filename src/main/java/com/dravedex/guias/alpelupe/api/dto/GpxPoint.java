/*
 * Stores GPS track points for articles in the local gpxpunto table and reads them back per
 * article. saveAll clears the table, counts every point across the given articles, then inserts
 * them in multi-row INSERT statements of up to 25 rows inside one transaction. findByArticle
 * returns one article's points, with no explicit ordering. articleId carries no JSON name
 * annotation and is filled from the owning article's id when saving.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class GpxPoint {

    public long articleId;

    @SerializedName("lat")
    public double latitude;
    @SerializedName("lon")
    public double longitude;

    public GpxPoint(long articleId, double latitude, double longitude) {
        this.articleId = articleId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /* Database section */

    public static void saveAll(SQLiteDatabase db, List<Article> articles) {
        try {
            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            // The clear runs before and outside the transaction, so it takes effect even if the
            // inserts below fail.
            deleteAll(db);

            // The total is needed in advance to size the last batch's argument array and to know
            // which point closes the final statement.
            int totalPoints = 0;
            for (Article article : articles) {
                List<GpxPoint> points = article.gpxPoints;
                totalPoints += points == null ? 0 : points.size();
            }

            // With no points, nothing is inserted and no transaction is begun.
            if (totalPoints >= 1) {
                db.beginTransaction();
                String query = null;
                Object[] arguments = null;
                // Points are inserted in batches of up to 25 rows per statement
                int currentIndex = -1, queuedItems = 0, valuesIndex = 0;
                for (Article article : articles) {
                    List<GpxPoint> points = article.gpxPoints;
                    if (points != null)
                        for (GpxPoint point : points) {
                            currentIndex++;
                            if (queuedItems == 0) {
                                query = "INSERT INTO gpxpunto (articulo,latitud,longitud) VALUES ";
                                // Sizes each batch exactly: with 60 points, batches start at
                                // indexes 0, 25 and 50, giving 25, 25 and min(25, 10) = 10 rows,
                                // so the last array holds 30 values for its 10 placeholder groups.
                                arguments = new Object[Math.min(25, totalPoints - currentIndex) * 3];
                                valuesIndex = 0;
                            }
                            queuedItems++;
                            query += "(?, ?, ?)";
                            arguments[valuesIndex++] = article.id;
                            arguments[valuesIndex++] = point.latitude;
                            arguments[valuesIndex++] = point.longitude;
                            // A comma follows unless the batch is full or this is the very last
                            // point; either of those cases executes the statement and resets
                            // queuedItems so the next point opens a new one.
                            if ((queuedItems < 25) && (currentIndex < totalPoints - 1))
                                query += ",";
                            else {
                                db.execSQL(query, arguments);
                                queuedItems = 0;
                            }
                        }
                }
                // Reached only when every batch ran; an exception skips it, leaving the
                // transaction unmarked as successful.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.endTransactionSafely(db);
        }
    }

    public static void deleteAll(SQLiteDatabase db) {
        try {
            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            db.delete( "gpxpunto", null , null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<GpxPoint> findByArticle(long articleId) {
        ArrayList<GpxPoint> results = new ArrayList<GpxPoint>();
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            String[] projection = new String[]{"articulo,latitud,longitud"};
            builder.setTables("gpxpunto");
            // Errors keep the points read so far, so the returned list is never null.
            c = builder.query(db, projection, "articulo=" + articleId, null, null, null, null);
            if (c.moveToFirst())
                do {
                    results.add(new GpxPoint(c.getLong(0), c.getDouble(1), c.getDouble(2)));
                } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeCursor(c);
        }
        return results;
    }
}

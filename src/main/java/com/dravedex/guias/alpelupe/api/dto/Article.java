/*
 * Holds one guide entry (a place or business) as read from JSON through the Gson field names, and
 * stores and reads it in the local SQLite tables articulo, favorito and categoria. The static
 * methods query these tables. getArticlesByCategory walks the category tree through a temporary
 * table and a recursive trigger, and getCategories calls it once per category row to count that
 * category's articles. saveAll clears every non-favorite row before inserting the new list in
 * batches, so favorite rows survive a refresh untouched. The instance methods copy the fields into
 * Android views and into a cached map marker, whose icon is swapped when an image load finishes.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravedex.guias.alpelupe.HtmlImageGetter;
import com.dravedex.guias.alpelupe.LocationTracker;
import com.dravedex.guias.alpelupe.adapter.ArticleAdapter;
import com.dravedex.guias.alpelupe.adapter.MarkerAdapter;
import com.dravedex.guias.alpelupe.observer.ChangeNotifier;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.DeviceUtils;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * As an image-loading listener, an Article only reacts to a finished load, which it uses to set
 * the icon of its own marker; the other callbacks do nothing.
 */
public class Article implements ImageLoadingListener
{
    /**
     * Primary key in the articulo table; favorito rows point to it, and the tag and
     * accommodation-type lookups filter on it.
     */
    @SerializedName("id")
    public long id;

    /**
     * Stored as a byte, so the int constructor argument is narrowed; getCategories only keeps
     * categories whose articles have directorio equal to 1.
     */
    @SerializedName("directorio")
    public byte directory;

    @SerializedName("nombre")
    public String name;

    @SerializedName("descripcion")
    public String description;

    @SerializedName("descripcion2")
    public String secondaryDescription;

    @SerializedName("categoria")
    public long categoryId;

    @SerializedName("direccion")
    public String address;

    @SerializedName("cp")
    public String postalCode;

    @SerializedName("telefono")
    public String phone;

    @SerializedName("whatsapp")
    public String whatsapp;

    @SerializedName("email")
    public String email;

    @SerializedName("web")
    public String website;

    @SerializedName("facebook")
    public String facebook;

    @SerializedName("gmaps")
    public String gmapsUrl;

    @SerializedName("tripadvisor")
    public String tripadvisorUrl;

    @SerializedName("municipio")
    public int municipalityId;

    @SerializedName("provincia")
    public int provinceId;

    /**
     * Zero latitude and zero longitude together mean the entry has no position: getOrCreateMarker
     * returns null, bindDistance hides the distance and setVisibilityByGpx hides the extra track
     * view.
     */
    @SerializedName("latitud")
    public float latitude = 0;

    @SerializedName("longitud")
    public float longitude = 0;

    @SerializedName("descuento")
    public String discount;

    /**
     * Filled only by JSON deserialization; saveAll does not write it and the two query methods
     * never read it back, so it stays empty on articles loaded from the database.
     */
    @SerializedName("gpx_puntos")
    public List<GpxPoint> gpxPoints = new ArrayList<>();

    @SerializedName("tags")
    public List<Tag> tags = new ArrayList<>();

    @SerializedName("tipo_alojamiento")
    public List<AccommodationType> accommodationTypes = new ArrayList<>();

    /**
     * The JSON value is not written by saveAll; loaded articles take it from whether a favorito
     * row exists, and toggleFavorite flips it together with that row.
     */
    @SerializedName("favorito")
    public boolean favorite;

    @SerializedName("gpx")
    public String gpx;

    @SerializedName("reserva_directa")
    public String directReservation;

    /**
     * Has no JSON name, so Gson maps it under its own field name; saveAll ignores it and stores
     * the article's position in the received list instead.
     */
    public int order;

    @SerializedName("codigo_app")
    public String appCode;

    @SerializedName("visible")
    public int visible;

    @SerializedName("codigo_app_padre")
    public String parentAppCode;

    @SerializedName("sector")
    public String sector;

    /**
     * Transient, so Gson neither reads nor writes it; it caches the one marker this article puts
     * on the map.
     */
    public transient Marker marker = null;

    /**
     * Used by both query methods with the columns in the same order as their SELECT lists;
     * Gson-built objects are not created through this constructor.
     */
    public Article(long id, int directory, String name, String description, String secondaryDescription, long  categoryId, String address, String postalCode, String phone, String whatsapp, String email, String website, String facebook, String gmapsUrl, String tripadvisorUrl, int municipalityId, int provinceId, float latitude, float longitude, String discount, boolean favorite, String gpx, String directReservation, int order, String appCode, List<Tag> tags, int visible, String parentAppCode, List<AccommodationType> accommodationTypes, String sector) {
        this.id = id;
        // The cast keeps only the low eight bits, so an argument of 200 becomes -56.
        this.directory = (byte) directory;
        this.name = name;
        this.description = description;
        // Every '¤' in secondaryDescription is replaced by '€'; a null one stays null.
        this.secondaryDescription = secondaryDescription == null ? null : secondaryDescription.replace('¤', '€');
        this.categoryId = categoryId;
        this.address = address;
        this.postalCode = postalCode;
        this.phone = phone;
        this.whatsapp = whatsapp;
        this.email = email;
        this.website = website;
        this.facebook = facebook;
        this.gmapsUrl = gmapsUrl;
        this.tripadvisorUrl = tripadvisorUrl;
        this.municipalityId = municipalityId;
        this.provinceId = provinceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.discount = discount;
        this.favorite = favorite;
        this.gpx = gpx;
        this.directReservation = directReservation;
        this.order = order;
        this.appCode = appCode;
        this.tags = tags;
        this.visible = visible;
        this.parentAppCode = parentAppCode;
        this.accommodationTypes = accommodationTypes;
        this.sector = sector;

    }

    /**
     * Leaves every other field at its default: coordinates stay 0 and the lists keep their empty
     * initial values.
     */
    public Article(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Gets all the favorite article identifiers in the database.
     * @return See {@link List}.
     */
    public static List<Long> getFavoriteIds() {
        Cursor cFavorites = null;
        List<Long> favorites = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            // Reads only the favorito table, so it returns ids even for favorites whose articulo
            // row is gone.
            cFavorites = db.rawQuery("SELECT fav.articulo FROM favorito fav", null);
            // Obtain the favorite articles
            if (cFavorites.moveToFirst()) {
                do {
                    favorites.add(cFavorites.getLong(0));
                } while (cFavorites.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Runs whether or not the query failed; on any exception the ids read so far are
            // returned, possibly an empty list.
            DatabaseHelper.closeCursor(cFavorites);
        }
        return favorites;
    }

    /**
     * Obtains a list of all the categories that have articles associated.
     * @param parentId (long) The identifier of the parent category for the child categories is required.
     * @param favorites (boolean) A flag to indicate if only categories with favorite articles are returned.
     * @param moreCategoryFields (String) Additional conditions to filter the category list.
     * @return See {@link ArrayList}.
     */
    public static ArrayList<Category> getCategories(
            long parentId,
            boolean favorites,
            String moreCategoryFields)
    {
        Cursor cursor = null;
        ArrayList<Category> categoriesAux = new ArrayList<>();
        // Adds the placeholder category and the "all" category
        categoriesAux.add(new Category(-1, "  ", "", "  ", 1, null, null, null, 0, 0));
        String allCategories = MyApplication.context.getString(R.string.tab_all);
        // The "all" entry reuses parentId as its id, so picking it can be treated like picking the
        // parent itself.
        categoriesAux.add(new Category(parentId, allCategories, "", allCategories, -10, null, null, null, 0, 0));
        String where = "";
        // A positive parentId gives, for example, "c.padre=5"; zero or a negative value instead
        // keeps every category whose parent is greater than 1.
        if (parentId > 0)
            where = "c.padre=" + parentId;
        else
            where = "c.padre>1";
        // This runs outside the try block, so a null moreCategoryFields throws
        // NullPointerException to the caller; an empty string adds no condition.
        if (moreCategoryFields.length() > 0)
            where += " AND " + moreCategoryFields;
        // Add all the other categories
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String[] projectionIn = {
                    "c.categoria"
                    + "," + "c.nombre"
                    + "," + "c.subtitulo"
                    + "," + "c.descripcion"
                    + "," + "c.padre"
                    + "," + "c.imagen"
                    + "," + "c.imagen2"
                    + "," + "c.imagen3"
                    + "," + "c.total"
                    + "," + "c.orden"
            };
            String inner = "";
            // With favorites set, the extra inner join drops every category that has no favorited
            // article.
            if (favorites) {
                inner = "categoria c INNER JOIN articulo a ON a.categoria = c.categoria AND a.articulo>0"
                        + " INNER JOIN favorito f ON f.articulo=a.articulo";
            } else {
                inner = "categoria c INNER JOIN articulo a ON a.categoria = c.categoria AND a.articulo>0";
            }
            queryBuilder.setTables(inner);
            String sortOrder = "c.orden ASC";
            // The join yields one row per matching article, so a category appears once per
            // article; the contains check below skips the repeats if Category equality matches on
            // its fields.
            cursor = queryBuilder.query(db, projectionIn,
                    where + " AND a.directorio=1", null,
                    null, null, sortOrder);
            if (cursor.moveToFirst()) {
                do {
                    // The ten arguments follow the ten projection columns in order, from
                    // c.categoria to c.orden.
                    Category category = new Category(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getInt(8), cursor.getInt(9));
                    // Counts the category and all its descendants with no extra filter, so the
                    // count does not depend on the directorio or favorite conditions of the outer
                    // query; it costs one full tree query per row.
                    long catTotal = Article.getArticlesByCategory(category.id, null).size();
                    if (!categoriesAux.contains(category) && catTotal > 0) {
                        categoriesAux.add(category);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            DatabaseHelper.closeCursor(cursor);
        }
        return categoriesAux;
    }

    public static void saveAll(
            SQLiteDatabase db,
            List<Article> articles)
    {
        // A null db falls back to a writable database, which the delete in the next step needs.
        if (db == null)
            db = DatabaseHelper.getDatabase(true);
        try {
            // Runs before the transaction is opened, so a later insert failure rolls back only the
            // inserts and the non-favorite rows stay deleted.
            deleteUnfavorited(db);
            // Obtain the articles kept in the database (the favorite ones)
            List<Long> favorites = new ArrayList<>();
            Cursor cFavorites = null;
            try {
                db = DatabaseHelper.getDatabase(false);
                cFavorites = db.rawQuery("SELECT a.articulo FROM articulo a WHERE a.articulo>0", null);
                if (cFavorites.moveToFirst()) {
                    do {
                        favorites.add(cFavorites.getLong(0));
                    } while (cFavorites.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                DatabaseHelper.closeCursor(cFavorites);
            }

            // All batches share one transaction; setTransactionSuccessful is reached only if every
            // execSQL succeeds, otherwise endTransactionSafely ends it without committing.
            db.beginTransaction();
            int rowCount = articles.size();
            int insertingCount = 0;
            Object[] parameters = null;
            String sqlString = "";
            int count = 0;
            int param = 0;
            // Rows go in as multi-row INSERT statements of at most 25 rows and 27 bound values
            // each; for 60 articles with no favorites that is batches of 25, 25 and 10.
            for (int i = 0; i < rowCount; i++) {
                Article article = articles.get(i);
                // Don't process favorites
                if (favorites.contains(article.id)) {
                    continue;
                }
                // A new batch starts; count is how many rows remain in the list from here, capped
                // at 25, and sizes the parameter array.
                if (insertingCount == 0) {
                    sqlString = "INSERT INTO articulo (articulo,directorio,nombre,descripcion,descripcion2,categoria,"
                            + "direccion,cp,telefono,whatsapp,email,web,facebook,gmaps,tripadvisor,municipio,provincia,"
                            + "latitud,longitud,descuento,orden,gpx,reservadirecta, codigo_app, visible, codigo_app_padre, sector)"
                            + " VALUES ";
                    count = Math.min(25, rowCount - i);
                    // When favorites are skipped inside a batch the array is larger than needed,
                    // which is why only the first param entries are passed to execSQL.
                    parameters = new Object[27 * count];
                    param = 0;
                }
                ++insertingCount;
                // The 27 placeholders must match both the column list above and the 27 assignments
                // below, in the same order.
                sqlString += "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                parameters[param++] = article.id;
                parameters[param++] = article.directory;
                parameters[param++] = article.name;
                parameters[param++] = article.description;
                parameters[param++] = article.secondaryDescription;
                parameters[param++] = article.categoryId;
                parameters[param++] = article.address;
                parameters[param++] = article.postalCode;
                parameters[param++] = article.phone;
                parameters[param++] = article.whatsapp;
                parameters[param++] = article.email;
                parameters[param++] = article.website;
                parameters[param++] = article.facebook;
                parameters[param++] = article.gmapsUrl;
                parameters[param++] = article.tripadvisorUrl;
                parameters[param++] = article.municipalityId;
                parameters[param++] = article.provinceId;
                parameters[param++] = article.latitude;
                parameters[param++] = article.longitude;
                parameters[param++] = article.discount;
                parameters[param++] = i+1; // Position in the received list
                parameters[param++] = article.gpx;
                parameters[param++] = article.directReservation;
                parameters[param++] = article.appCode;
                parameters[param++] = article.visible;
                parameters[param++] = article.parentAppCode;
                parameters[param++] = article.sector;
                // A batch is sent once it holds 25 rows or the last list element has been added;
                // otherwise a comma is appended and the loop goes on filling it.
                if (insertingCount >= 25 || i >= rowCount - 1) {
                    insertingCount = 0;
                } else {
                    sqlString += ",";
                    continue;
                }
                // Resets are done above, so the next kept article starts a fresh statement.
                db.execSQL(sqlString, Arrays.copyOf(parameters, param));
            } // endfor
            // Reached with rows pending only when the final elements of the list were skipped as
            // favorites, because the in-loop flush never saw the last index.
            if (insertingCount > 0) {
                // The last articles were skipped: run the pending batch without its trailing comma
                db.execSQL(sqlString.substring(0, sqlString.length() - 1), Arrays.copyOf(parameters, param));
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Always ends the transaction, whether or not it was marked successful.
            DatabaseHelper.endTransactionSafely(db);
        }
    }


    public static void deleteUnfavorited(SQLiteDatabase db) {
        try {
            // Deletes any other Article records not in the favorites
            if (db == null)
                db = DatabaseHelper.getDatabase(true);
            // An id list such as "3,7,9" turns into the condition articulo NOT IN (3,7,9).
            String favoriteIds = getFavoriteIdsList();
            // With no favorites the where clause is empty, and SQLiteDatabase.delete then removes
            // every row of the table.
            db.delete("articulo",
                    favoriteIds.isEmpty() ? "" : "articulo NOT IN (" + favoriteIds + ")", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtains the articles associated with the category specified in the parameters.
     * @param categoryId (long) The category identifier.
     * @param moreArticleFields (String) The additional conditions for filtering the articles of the category.
     * @return See {@link ArrayList}.
     */
    public static ArrayList<Article> getArticlesByCategory(
            long categoryId,
            String moreArticleFields)
    {
        ArrayList<Article> articles = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            // Temporary table holding the category hierarchy
            String sql = "DROP TABLE IF EXISTS Path;";
            // Dropping the Path table also drops the trigger attached to it, so the CREATE
            // statements below can run again on every call.
            db.execSQL(sql);
            sql = "CREATE TEMP TABLE Path (categoria INTEGER, PRIMARY KEY (categoria));";
            db.execSQL(sql);
            // Trigger that traverses the hierarchy by adding the children of every inserted category
            sql = "CREATE TRIGGER find_path AFTER INSERT ON Path BEGIN"
                    + "     INSERT INTO Path"
                    + " SELECT categoria FROM categoria WHERE padre = new.categoria;"
                    + " END;";
            db.execSQL(sql);
            // Recursive triggers let the trigger fire for its own inserts, so grandchildren and
            // deeper categories are added too.
            db.execSQL("PRAGMA recursive_triggers = ON;");
            // Inserting the root fires the trigger, which inserts its children, which fire it
            // again; the primary key on categoria keeps each category at most once. For categoryId
            // 4 with child 9 and grandchild 12, Path ends up holding 4, 9 and 12.
            sql = "INSERT INTO Path SELECT categoria FROM categoria WHERE categoria = " + categoryId;
            db.execSQL(sql);

            // The LEFT JOIN on favorito gives f.articulo only for favorited articles, which
            // becomes the favorite flag below; moreArticleFields is appended as raw SQL text.
            String sqlSelect = "SELECT a.articulo,a.directorio,a.nombre,a.descripcion,a.descripcion2,"
                    + "a.categoria,a.direccion,a.cp,a.telefono,a.whatsapp,a.email,a.web,a.facebook,a.gmaps,a.tripadvisor,a.municipio,"
                    + "a.provincia,a.latitud,"
                    + "a.longitud,a.descuento,f.articulo,a.gpx,a.reservadirecta,a.orden,a.codigo_app,a.visible,a.codigo_app_padre,a.sector "
                    + "FROM categoria c "
                    + "INNER JOIN articulo a ON a.categoria=c.categoria "
                    + "LEFT JOIN favorito f ON f.articulo=a.articulo "
                    + "WHERE c.categoria IN (SELECT categoria FROM Path) " + (" ")
                    + (moreArticleFields != null ? " AND " + moreArticleFields : "");
            sqlSelect += " ORDER BY a.orden ASC";
            // Rows come back in the stored orden column, that is the list position saveAll wrote.
            cursor = db.rawQuery(sqlSelect, null);
            if (cursor.moveToFirst()) {
                do {
                    Long idArticle = cursor.getLong(0);
                    // Tags and accommodation types are fetched with one extra query each per
                    // article.
                    ArrayList<Tag> tags = Tag.query("id_articulo="+idArticle);
                    ArrayList<AccommodationType> aTypes = AccommodationType.query("id_articulo="+idArticle);

                    // Column 20 is the favorito id, so the favorite flag is true only when that
                    // joined id is greater than 0.
                    Article article = new Article(cursor.getLong(0), cursor.getInt(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                            cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getInt(16), cursor.getFloat(17),
                            cursor.getFloat(18), cursor.getString(19), cursor.getLong(20) > 0, cursor.getString(21),
                            cursor.getString(22), cursor.getInt(23), cursor.getString(24), tags, cursor.getInt(25), cursor.getString(26), aTypes, cursor.getString(27));
                    articles.add(article);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            DatabaseHelper.closeCursor(cursor);
        }
        return articles;
    }

    /**
     * Obtains the articles corresponding to the criteria specified in parameters.
     * @param moreArticleFields (String) The additional conditions for filtering the articles of the category.
     * @return See {@link ArrayList}.
     */
    public static ArrayList<Article> getArticlesByWhere(
            String moreArticleFields)
    {
        ArrayList<Article> articles = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String[] projectionIn = {
                    "a.articulo"
                            + "," + "a.directorio"
                            + "," + "a.nombre"
                            + "," + "a.descripcion"
                            + "," + "a.descripcion2"
                            + "," + "a.categoria"
                            + "," + "a.direccion"
                            + "," + "a.cp"
                            + "," + "a.telefono"
                            + "," + "a.whatsapp"
                            + "," + "a.email"
                            + "," + "a.web"
                            + "," + "a.facebook"
                            + "," + "a.gmaps"
                            + "," + "a.tripadvisor"
                            + "," + "a.municipio"
                            + "," + "a.provincia"
                            + "," + "a.latitud"
                            + "," + "a.longitud"
                            + "," + "a.descuento"
                            + "," + "f.articulo"
                            + "," + "a.gpx"
                            + ", " + "a.reservadirecta"
                            + ", " + "a.orden"
                            + ", " + "a.codigo_app"
                            + ", " + "a.visible"
                            + ", " + "a.codigo_app_padre"
                            + ", " + "a.sector"
            };
            // Both joins are LEFT joins, so articles without a category or without a favorite row
            // are still returned, and the filter may refer to columns of c and f.
            queryBuilder.setTables(
                    "articulo a"
                            + " LEFT JOIN favorito f ON f.articulo=a.articulo"
                            + " LEFT JOIN categoria c ON c.categoria=a.categoria");
            String sortOrder = "a.nombre ASC";

            // moreArticleFields is the whole WHERE clause; passed as null, the query has no WHERE
            // and returns every article.
            cursor = queryBuilder.query(db, projectionIn, moreArticleFields, null,
                    null, null, sortOrder);
            if (cursor.moveToFirst()) {
                do {
                    Long idArticle = cursor.getLong(0);
                    ArrayList<Tag> tags = Tag.query("id_articulo="+idArticle);
                    ArrayList<AccommodationType> aTypes = AccommodationType.query("id_articulo="+idArticle);
                    // Same column order as in getArticlesByCategory, except that these results are
                    // sorted by name.
                    Article article = new Article(cursor.getLong(0), cursor.getInt(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                            cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getInt(16), cursor.getFloat(17),
                            cursor.getFloat(18), cursor.getString(19), cursor.getInt(20) > 0, cursor.getString(21),
                            cursor.getString(22), cursor.getInt(23), cursor.getString(24), tags, cursor.getInt(25), cursor.getString(26), aTypes, cursor.getString(27));
                    articles.add(article);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            DatabaseHelper.closeCursor(cursor);
        }
        return articles;
    }

    /**
     * Obtains a list of articles associated with the categories specified as a parameter list.
     * @param categoryIds See {@link List}.
     * @param moreArticleFields (String) Additional conditions to filter.
     * @return (ArrayList<Article>) See the {@link ArrayList} signature.
     */
    public static ArrayList<Article> getArticlesByCategories(List<Integer> categoryIds, String moreArticleFields) {
        ArrayList<Article> allArticles = new ArrayList<>();
        // One tree query per id; when the ids overlap, such as a parent and one of its children,
        // the articles of the shared subtree are added more than once.
        for (Integer catId : categoryIds) {
            allArticles.addAll(getArticlesByCategory(catId, moreArticleFields));
        }
        return allArticles;
    }

    /**
     * Builds a comma-separated id list for SQL IN clauses, for example ids 3, 7 and 9 give
     * "3,7,9"; no favorites give an empty string.
     */
    public static String getFavoriteIdsList() {
        List<Long> favs = getFavoriteIds();
        String favoriteIds = "";
        final Iterator<Long> it = favs.iterator();
        while (it.hasNext()) {
            Long favId = it.next();
            favoriteIds += favId + ",";
        }
        int length = favoriteIds.length();
        // Cuts the one trailing comma left by the loop; skipped when the list is empty so
        // substring never gets a negative end.
        if (length > 0) {
            length = favoriteIds.length();
            favoriteIds = favoriteIds.substring(0, length-1);
        }
        return favoriteIds;
    }

    /**
     * Obtains a list of all favorite category identifiers.
     * @return (List<Long>) See {@link List}.
     */
    public static List<Long> getFavoriteCategoryIds() {
        List<Long> ids = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            // Each favorited article yields its own category, its category's parent and that
            // parent's parent.
            String sqlSelect = "SELECT a.categoria, f.categoria, f.padre FROM articulo a"
                    + " INNER JOIN favorito fav ON fav.articulo = a.articulo"
                    + " LEFT JOIN categoria c ON a.categoria = c.categoria"
                    + " LEFT JOIN categoria f ON f.categoria = c.padre";

            c = db.rawQuery(sqlSelect, null);
            if (c.moveToFirst()) {
                do {
                    // Three ids are added per row with no de-duplication, so an id repeats when
                    // several favorites share a category or ancestor.
                    ids.add(c.getLong(0));
                    ids.add(c.getLong(1));
                    ids.add(c.getLong(2));
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            DatabaseHelper.closeCursor(c);
        }
        return ids;
    }

    /**
     * Bind data from a category to views.
     * @param categoryImage The view for the category image, may be null.
     * @param categoryDescription The view for the category subtitle, may be null.
     */
    public void bindCategory(ImageView categoryImage, TextView categoryDescription) {
        // Looks the category up on every call; when it is not found both views are hidden instead
        // of left showing stale data.
        Category cat = Category.findFirst("categoria=" + categoryId);
        if (cat == null) {
            if (categoryImage != null)
                categoryImage.setVisibility(View.INVISIBLE);
            if (categoryDescription != null)
                categoryDescription.setVisibility(View.INVISIBLE);
            return;
        }
        if (categoryImage != null) {
            categoryImage.setVisibility(View.VISIBLE);
            ArticleImage.loadImage(categoryImage, cat.image);
        }
        if (categoryDescription != null) {
            categoryDescription.setVisibility(View.VISIBLE);
            // An empty or null subtitle clears the text rather than leaving the previous value.
            categoryDescription.setText(TextUtils.isEmpty(cat.subtitle) ? "" : Html.fromHtml(cat.subtitle));
        }
    }

    public void bindDescription(TextView description) {
        description.setText(TextUtils.isEmpty(this.description) ? "" : Html.fromHtml(this.description));
    }

    public void bindSecondaryDescription(HtmlTextView textView) {
        // Stores the rewritten text back in the field before showing it.
        secondaryDescription = getFormattedSecondaryDescription();
        if (!TextUtils.isEmpty(secondaryDescription)) {
            textView.setRemoveFromHtmlSpace(true);
            textView.setLinkTextColor(textView.getContext().getResources().getColor(R.color.accent));
            textView.setHtml(secondaryDescription, new HtmlImageGetter(textView));
        } else {
            textView.setText("");
        }
    }

    /**
     * Automatically binds the views referring to information and discount labels corresponding to the data of the current {@link Article}.
     * @param bigDiscount See {@link TextView}.
     * @param labelDiscount See {@link TextView}.
     * @param llDiscount See {@link View}.
     * @param articleDiscount See {@link TextView}.
     */
    public void bindDiscount(TextView bigDiscount, TextView labelDiscount, View llDiscount, TextView articleDiscount) {
        bigDiscount.setText(discount);
        // The large label needs both a non-empty discount and the guide-wide showDiscounts setting
        // equal to 1.
        bigDiscount.setVisibility(GuideInfo.getInstance().showDiscounts == 1 && !TextUtils.isEmpty(discount)? View.VISIBLE : View.GONE);
        // Uses the same two conditions as the line above, so all four views are shown or hidden
        // together; null views are skipped.
        if (!TextUtils.isEmpty(discount) && GuideInfo.getInstance().showDiscounts == 1) {
            if (labelDiscount != null)
                labelDiscount.setVisibility(View.VISIBLE);
            if (llDiscount != null)
                llDiscount.setVisibility(View.VISIBLE);
            if (articleDiscount != null)
                articleDiscount.setVisibility(View.VISIBLE);
        } else {
            if (labelDiscount != null)
                labelDiscount.setVisibility(View.GONE);
            if (llDiscount != null)
                llDiscount.setVisibility(View.GONE);
            if (articleDiscount != null)
                articleDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the view specified as a parameter to the distance information based on the current articles order in the article list.
     * @param distance See {@link TextView}.
     */
    public void bindDistance(TextView distance) {
        LocationTracker tracker = LocationTracker.getInstance();
        // The location used depends on the stored list order setting: value 3 takes the tracker's
        // default location, value 4 its last known one, and any other value shows no distance.
        int articlesOrder = PreferenceUtils.getArticlesOrder();
        Location location = null;
        if (articlesOrder == 3) {
            location = tracker.getDefaultLocation();
        } else if (articlesOrder == 4) {
            location = tracker.getLastLocation();
        }
        if (location != null && latitude != 0 && longitude != 0) {
            distance.setVisibility(View.VISIBLE);
            Location artLocation = new Location("article");
            artLocation.setLatitude(latitude);
            artLocation.setLongitude(longitude);
            // distanceTo returns meters; 12345 m becomes 12.345, times 10 is 123.45, rounded to
            // 123, and divided by 10 shows "12.3 Km".
            distance.setText((Math.round((location.distanceTo(artLocation) / 1000.0) * 10) / 10.0) + " Km");
            distance.bringToFront();
        } else {
            distance.setVisibility(View.GONE);
        }
    }

    public void bindName(TextView name) {
        name.setText(TextUtils.isEmpty(this.name) ? "" : Html.fromHtml(this.name));
    }

    /**
     * Toggles the current favorite status for this article.
     * @param db (SQLiteDatabase) A reference to the open database. If null, a writable database is opened.
     * @param favoriteThumb (ImageView) The thumbnail graphic that indicates if this entry is a favorite one.
     * @param favoriteButton (ImageButton) The button that represents the favorite status of this article.
     */
    public void toggleFavorite(
            SQLiteDatabase db,
            ImageView favoriteThumb,
            ImageButton favoriteButton)
    {
        try {
            if (db == null)
                db = DatabaseHelper.getDatabase(true);
            // Deletes or inserts based on the in-memory flag, so the flag must match the database
            // before this call.
            if (favorite) {
                db.delete("favorito", "articulo=" + id, null);
            } else {
                ContentValues values = new ContentValues();
                values.put("articulo", id);
                // CONFLICT_REPLACE lets an insert for an id that already has a favorito row
                // replace it instead of failing.
                db.insertWithOnConflict("favorito", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Flipped only after the database change succeeded; on an exception the flag, the
            // images and the listeners are left untouched.
            favorite = !favorite;
            if (favoriteThumb != null)
                favoriteThumb.setImageResource(favorite ? R.drawable.b_favorito : R.drawable.b_favorito_no);
            if (favoriteButton != null)
                favoriteButton.setImageResource(favorite ? R.drawable.im_verde_favorito_si : R.drawable.im_verde_favorito_no);
            // Tells registered listeners that favorites changed, so other screens can reload.
            ChangeNotifier.notifyListeners();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // Requires the marker to have been created by getOrCreateMarker before the load finishes;
        // the loaded bitmap replaces the marker's icon.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }

    /**
     * Creates the map marker on the first call and caches it; later calls ignore hasLogo, active
     * and focusOn and only move the cached marker to the current coordinates.
     */
    public Marker getOrCreateMarker(
            Context context,
            GoogleMap googleMap,
            boolean hasLogo,
            boolean active,
            boolean focusOn)
    {
        // With no coordinates, any existing marker is removed and null is returned. The
        // cached field still keeps the reference.
        if (latitude == 0 && longitude == 0 && marker != null) {
            marker.remove();
            return null;
        }
        if (latitude == 0 && longitude == 0)
            return null;

        if (marker == null) {
            Category cat = Category.findFirst("categoria=" + categoryId);
            MarkerOptions markerOptions = new MarkerOptions();
            // An anchor of 0.5 by 1.0 puts the bottom center of the icon on the position.
            markerOptions.anchor(0.5f, 1.0f);
            markerOptions.draggable(false);
            markerOptions.flat(false);
            markerOptions.position(new LatLng(latitude, longitude));
            markerOptions.snippet((cat != null ? cat.subtitle : "") + "\n" + description);
            markerOptions.title(name);
            markerOptions.visible(true);
            // Active markers get a lower z-index (0.5) than inactive ones (0.75), and the logo
            // branch below raises it to 1.0, so logo markers draw on top.
            markerOptions.zIndex(active ? 0.5f : 0.75f);

            // A focused marker is 60 by 60 instead of 50 by 50.
            int width = focusOn ? 60 : 50;
            int height = focusOn ? 60 : 50;
            if (hasLogo) {
                BitmapDescriptor bm = ArticleImage.getResourceMarkerIcon(context, R.drawable.logo_exploravia_color, width, height, false);
                if (bm != null)
                    markerOptions.icon(bm);
                markerOptions.zIndex(1.0f);
            } else if (cat != null) {
                BitmapDescriptor bm = ArticleImage.getUrlMarkerIcon(context, ArticleImage.getCategoryUrl(cat.image3), width, height, active);
                if (bm != null)
                    markerOptions.icon(bm);
            }
            marker = googleMap.addMarker(markerOptions);

        }
        // Moves a cached marker to the current coordinates.
        if (marker != null)
            marker.setPosition(new LatLng(latitude, longitude));
        return marker;
    }

    public void bindTooltip(View toolTip) {
        ((TextView)toolTip.findViewById(R.id.tvTitle)).setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
        bindCategory(null, (TextView)toolTip.findViewById(R.id.tvCategoria));
        bindDescription((TextView)toolTip.findViewById(R.id.tvDescripcion));

        LinearLayout llTooltip = (LinearLayout)toolTip.findViewById(R.id.llMapTooltip);
        LinearLayout llTags = (LinearLayout)toolTip.findViewById(R.id.llTags);
        // Clears rows from an earlier binding, since the same tooltip view may be reused.
        llTags.removeAllViews();
        final int limit = 5;
        int i = 0;
        for (final Tag tag : tags) {
            // Tags are laid out in horizontal rows of at most five: with 7 tags the first pass
            // creates a row and tags land at positions 0 to 4, the sixth finds i at 5 and starts a
            // second row holding the last two.
            if (llTags.getChildCount() == 0 || i >= limit) {
                LinearLayout llNew = new LinearLayout(toolTip.getContext());
                llNew.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                newParams.setMargins(0, 5, 0, 0);
                llNew.setLayoutParams(newParams);

                llTags.addView(llNew);
                i = 0;
            }
            // Always appends to the newest row; i is both the count in that row and the insert
            // position.
            final View ll = llTags.getChildAt(llTags.getChildCount() - 1);
            if (ll == null || !(ll instanceof LinearLayout))
                continue;

            final ImageView imgTag = new ImageView(toolTip.getContext());
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(130, 110);
            imgTag.setLayoutParams(layoutParams);
            ArticleImage.showTagIcon(imgTag, tag);
            ((LinearLayout)ll).addView(imgTag, i);
            final ViewGroup.LayoutParams rowParams = ll.getLayoutParams();
            rowParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            rowParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            i++;
        }
        // The tag area is shown only when there is at least one tag.
        if (tags.size() > 0) {
            ViewGroup.LayoutParams l =  llTags.getLayoutParams();
            l.height = LinearLayout.LayoutParams.MATCH_PARENT;
            l.width = LinearLayout.LayoutParams.MATCH_PARENT;
            llTags.setVisibility(View.VISIBLE);
        }else {
            llTags.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llTooltip.setLayoutParams(lParams);
    }

    public void bindListItem(ArticleAdapter.ArticleViewHolder holder) {
        // Loads the article's first image through an SQL condition on its id.
        ArticleImage.loadFirstImage(holder.image, "i.articulo=" + id);
        holder.title.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
        bindCategory(holder.categoryImage, holder.categoryName);
        // Only the list item's discount label is passed; the other three discount views do not
        // exist in this layout.
        bindDiscount(holder.discountLabel, null, null, null);
        bindDistance(holder.distance);
        // Uses the same drawables as toggleFavorite's thumbnail, so a toggle and a rebind show the
        // same state.
        holder.favoriteButton.setImageResource(favorite ? R.drawable.b_favorito : R.drawable.b_favorito_no);
    }

    public void bindCategoryItem(MarkerAdapter.MarkerViewHolder holder) {
        // Shows the category image rather than an article image; when the category is missing the
        // image view is left as it was.
        Category category = Category.findFirst("categoria=" + categoryId);
        holder.title.setText(TextUtils.isEmpty(this.name) ? "" : Html.fromHtml(this.name));
        if (category != null)
            ArticleImage.loadImage(holder.image, category.image);
    }

    public View setVisibilityByAppCode (View view){
        view.setVisibility(TextUtils.isEmpty(appCode) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View setVisibilityByReservation (View view){
        view.setVisibility(TextUtils.isEmpty(directReservation) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View setVisibilityByEmail(View view) {
        view.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View setVisibilityByFacebook(View view) {
        view.setVisibility(TextUtils.isEmpty(facebook) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View setVisibilityByGmaps(View view) {
        view.setVisibility(TextUtils.isEmpty(gmapsUrl) ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * The view is hidden only when every listed contact field is empty; phone is not among them
     * and is checked separately by hasPhone.
     */
    public View setVisibilityByAnyContact(View view) {
        view.setVisibility(
                (TextUtils.isEmpty(whatsapp)
                        && TextUtils.isEmpty(email)
                        && TextUtils.isEmpty(facebook)
                        && TextUtils.isEmpty(website)
                        && TextUtils.isEmpty(gmapsUrl)
                        && TextUtils.isEmpty(tripadvisorUrl))
                ? View.GONE : View.VISIBLE);
        return view;
    }

    public View setVisibilityByGpx(View view, View extraTrackView) {
        view.setVisibility(TextUtils.isEmpty(gpx) ? View.GONE : View.VISIBLE);
        // The second view follows the coordinates, not the gpx field, and is hidden only when both
        // are zero.
        extraTrackView.setVisibility((latitude == 0 && longitude == 0) ? View.GONE : View.VISIBLE);
        return view;
    }

    public boolean hasPhone() {
        return !TextUtils.isEmpty(phone);
    }

    public View setVisibilityByTripadvisor(View view) {
        view.setVisibility(TextUtils.isEmpty(tripadvisorUrl) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View setVisibilityByWebsite(View view) {
        view.setVisibility(TextUtils.isEmpty(website) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View setVisibilityByWhatsapp(View view){
        // Shown only when the whatsapp field is set and at least one of the two checked packages
        // is installed on the device.
        boolean show = !TextUtils.isEmpty(whatsapp) && (DeviceUtils.getPackageInfo(view.getContext(), "com.whatsapp") != null || DeviceUtils.getPackageInfo(view.getContext(), "com.whatsapp.w4b") != null);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Rewrites the links of the {@link #secondaryDescription} field and stores the result in it.
     * @return (String) See the corresponding {@link String} signature.
     */
    public String getFormattedSecondaryDescription() {
        // A null field is first turned into an empty string, so the method never returns null.
        if (secondaryDescription == null)
            secondaryDescription = "";
        String text = secondaryDescription;
        // The bare-host article links are rewritten to the www form first, so the next line
        // catches both forms.
        text = text.replace("<a href=\"https://guidesite.example/articulo/", "<a href=\"https://www.guidesite.example/articulo/");
        // Article links must be rewritten before the generic https rule below, otherwise they
        // would become plain link tags.
        text = text.replace("<a href=\"https://www.guidesite.example/articulo/", "<a href=\"" + AppUtils.getArticleTag() + ":");
        // Every other external link gets the link tag and the article name in front of the
        // original address without its protocol, as in "<link tag>:<name>:rest-of-address".
        text = text.replace("<a href=\"http://", "<a href=\"" + AppUtils.getLinkTag() + ":" + this.name + ":");
        text = text.replace("<a href=\"https://", "<a href=\"" + AppUtils.getLinkTag() + ":" + this.name + ":");
        // Stores the rewritten text in the field and returns it.
        return secondaryDescription = text;
    }

}

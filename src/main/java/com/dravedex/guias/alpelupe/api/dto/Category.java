/*
 * Models a category and maps it between API JSON, the local categoria table and list views.
 * findAll turns rows matching a raw SQL condition into objects ordered by orden, then nombre, and
 * findFirst takes the head of that list. replaceAll refreshes the table from a downloaded list
 * while keeping rows for categories that hold favorite articles, and save writes a single row. The
 * bind methods fill adapter view holders. Equality by id lets instances serve as HashMap keys for
 * selection state.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.Html;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.ResourceIds;
import com.dravedex.guias.alpelupe.adapter.CategoryAdapter;
import com.dravedex.guias.alpelupe.adapter.SelectableCategoryAdapter;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Category {

    @SerializedName("cat_id")
    public long id;
    @SerializedName("cat_name")
    public String name;
    @SerializedName("cat_subtitulo")
    public String subtitle;
    @SerializedName("cat_description")
    public String description;
    @SerializedName("cat_padre")
    public long parentId;
    @SerializedName("cat_image")
    public String image;
    @SerializedName("cat_image2")
    public String image2;
    @SerializedName("cat_image3")
    public String image3;
    @SerializedName("total")
    public int total;
    @SerializedName("orden")
    public int order;

    public Category(long id, String name, String subtitle, String description, long parentId, String image, String image2, String image3, int total, int order) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.description = description;
        this.parentId = parentId;
        this.image = image;
        this.image2 = image2;
        this.image3 = image3;
        this.total = total;
        this.order = order;
    }

    public static ArrayList<Category> findAll(String condition) {
        ArrayList<Category> results = new ArrayList<Category>();
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase( false );
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            // One string holding every column; the query builder joins projection entries into the
            // select list, and cursor indexes 0 to 9 below follow this order.
            String[] projection = new String[] {"categoria,nombre,subtitulo,descripcion,padre,imagen,imagen2,imagen3,total,orden"};
            builder.setTables( "categoria" );
            // condition is used verbatim as the WHERE clause, and a null condition selects every
            // row.
            c = builder.query( db, projection, condition, null, null, null, "orden ASC, nombre ASC");
            if (c.moveToFirst())
                do {
                    results.add( new Category( c.getLong( 0 ), c.getString( 1 ), c.getString( 2 ), c.getString( 3 ), c.getLong( 4 ), c.getString( 5 ), c.getString( 6 ), c.getString( 7 ), c.getInt( 8 ), c.getInt( 9 ) ) );
                } while (c.moveToNext());
        } catch (Exception e) {
            // On failure the rows read so far are kept, so callers get a partial or empty list,
            // never null.
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeCursor( c );
        }
        return results;
    }

    public static Category findFirst(String condition) {
        ArrayList<Category> results = findAll(condition);
        // Returns null when nothing matches or the query failed.
        return results.size() > 0 ? results.get(0) : null;
    }

    public static void replaceAll(SQLiteDatabase db, List<Category> categories) {
        try {
            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            // Builds a comma list of favorite category ids to spare those rows from the delete;
            // for example, favorites 3 and 7 give "3,7" once the trailing comma is cut.
            String exceptions = "";
            List<Long> favorites = Article.getFavoriteCategoryIds();
            for (Long id : favorites)
                exceptions += id + ",";
            if (exceptions.length() > 0)
                exceptions = exceptions.substring(0, exceptions.length() - 1);

            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            // Removes every category outside the favorite set; the new list is then saved on top,
            // so a favorite that also appears in the download is overwritten with fresh values.
            db.delete( "categoria", "categoria NOT IN (" + exceptions + ")", null);

            // A null list leaves the table holding only the preserved favorite rows.
            if (categories != null)
                for (Category c : categories)
                    c.save(db);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /* View binders */

    public void bindListItem(CategoryAdapter.CategoryViewHolder viewHolder, Context context) {
        // Positive ids load the category's remote image; any other id falls back to a bundled
        // drawable.
        if (this.id > 0)
            ArticleImage.loadImage(viewHolder.image, this.image);
        else {
            try {
                // Drawable id is read by reflection from the generated resource holder
                int resourceId = ResourceIds.class.getField("resourceId").getInt(null);
                // A non-positive resource id leaves the image view unchanged.
                if (resourceId > 0)
                    viewHolder.image.setImageResource(resourceId);
            } catch (Exception e) {
                Log.e("MyTag", "Failure to get drawable-xhdpi id.", e);
            }
        }


        viewHolder.title.setText(Html.fromHtml(this.name));
        if ((this.subtitle != null) && (!this.subtitle.isEmpty())) {
            // The stored total is overwritten by counting visible directory articles in this
            // category each time the item is bound; for example, 12 such articles and subtitle
            // "sitios" display "12 sitios".
            this.total = Article.getArticlesByCategory(this.id, "a.visible=1 AND a.directorio=1").size();
            viewHolder.subtitle.setText(String.valueOf(this.total) + " " + this.subtitle);
        }
    }

    public void bindSelectItem(SelectableCategoryAdapter.SelectableCategoryViewHolder viewHolder, HashMap<Category, Boolean> hash, Context context) {
        // hash must hold an entry for this category; the lookup matches by id through equals and
        // hashCode, and the entry chooses the checked or unchecked icon.
        viewHolder.checkIcon.setImageResource(hash.get(this) ? R.drawable.cb_categoria_sel_si : R.drawable.cb_categoria_sel_no);
        // The selection list uses image2 rather than the main image.
        ArticleImage.loadImage(viewHolder.image, this.image2);
        viewHolder.title.setText(Html.fromHtml(this.name));
    }



    /* Database */

    public void save (SQLiteDatabase db) {
        try {
            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            ContentValues values = new ContentValues();
            values.put("categoria", this.id);
            values.put("nombre", this.name);
            values.put("subtitulo", this.subtitle);
            values.put("descripcion", this.description);
            values.put("padre", this.parentId);
            values.put("imagen", this.image);
            values.put("imagen2", this.image2);
            values.put("imagen3", this.image3);
            values.put("total", this.total);
            values.put("orden", this.order);

            // A row that conflicts on a unique column is replaced instead of making the insert
            // fail.
            db.insertWithOnConflict( "categoria", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Equals override */

    @Override
    public boolean equals(Object obj) {
        // Equality is by id only, and hashCode follows it, so equal instances find the same map entry.
        if (!(obj instanceof Category))
            return false;
        Category category = (Category)obj;
        return category.id == this.id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

}

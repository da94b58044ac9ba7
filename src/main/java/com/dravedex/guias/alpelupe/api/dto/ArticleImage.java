package com.dravedex.guias.alpelupe.api.dto;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.filter.model.FilterItem;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.IdParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One photo: a guide image (articulo 0) or an article's. Filled by Gson from the "qr" API response
 * and stored in the local "imagen" table; the files are on the server, under uploads/.
 */
public class ArticleImage {

    @SerializedName("imagen")
    public String imageName;

    @SerializedName("articulo")
    public long articleId;

    @SerializedName("texto")
    public String text;

    /**
     * 1 marks a background candidate for the home screen.
     */
    @SerializedName("inicio")
    public int home;

    /**
     * A picture bundled with the app, shown in place of a downloaded one.
     */
    private transient int resourceId;

    public ArticleImage() {
    }

    /**
     * A guide image by its file name.
     */
    public ArticleImage(String imageName) {
        this.imageName = imageName;
    }

    /**
     * A bundled picture, with the name that titles it.
     */
    public ArticleImage(int resourceId, String imageName) {
        this.resourceId = resourceId;
        this.imageName = imageName;
    }

    /* Server addresses. Each gives null for an empty name, so there is nothing to fetch. */

    private static String getUploadUrl(String folder, String name) {
        // For example, ("tags", "bar.png") gives the server followed by "/uploads/tags/bar.png".
        return TextUtils.isEmpty(name) ? null : ApiRequest.getServer() + "/uploads/" + folder + "/" + name;
    }

    public static String getClientUrl(String name) {
        return getUploadUrl("info", name);
    }

    public static String getCategoryUrl(String name) {
        return getUploadUrl("categorias", name);
    }

    public static String getTagUrl(String name) {
        return getUploadUrl("tags", name);
    }

    public static boolean isImageFile(String url) {
        // Matched after lowercasing, so "Foto.JPG" passes. "a.jpg?x=1" does not pass, and null
        // gives false.
        return url != null && url.toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)$");
    }

    /**
     * The address of a guide image.
     */
    public String getImageUrl() {
        return getClientUrl(imageName);
    }

    /**
     * The address of an article's image.
     */
    public String getArticleUrl() {
        return getUploadUrl("articulos", imageName);
    }

    /* Views */

    /**
     * Shows this guide image.
     */
    public void loadInto(ImageView imageView) {
        ImageLoader.getInstance().displayImage(resourceId > 0 ? "drawable://" + resourceId : getImageUrl(), imageView);
    }

    /**
     * Shows this article image.
     */
    public void load(ImageView imageView) {
        ImageLoader.getInstance().displayImage(getArticleUrl(), imageView);
    }

    public void showText(TextView textView) {
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        textView.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));
    }

    private static ArticleImage pickRandom(String where) {
        ArrayList<ArticleImage> images = queryImages(where);
        // An empty list gives null rather than asking randomInt for a range that ends at -1.
        return images.isEmpty() ? null : images.get(IdParser.randomInt(0, images.size() - 1));
    }

    /**
     * Shows one of the guide images that match, picked at random, in the activity's view.
     */
    public static void loadRandomImageInto(Activity activity, int imageViewId, String where) {
        ArticleImage image = pickRandom(where);
        // A null address still goes to the loader, so a view with no match does not keep its
        // previous picture.
        ImageLoader.getInstance().displayImage(image == null ? null : image.getImageUrl(), (ImageView) activity.findViewById(imageViewId));
    }

    /**
     * Shows one of the article images that match, picked at random, and returns it (null when
     * none match).
     */
    public static ArticleImage loadRandomImage(ImageView imageView, String where) {
        ArticleImage image = pickRandom(where);
        ImageLoader.getInstance().displayImage(image == null ? null : image.getArticleUrl(), imageView);
        return image;
    }

    public static void loadImage(ImageView imageView, String categoryImage) {
        ImageLoader.getInstance().displayImage(getCategoryUrl(categoryImage), imageView);
    }

    /**
     * Shows the first image that matches the where clause (alias i), or the empty image if none.
     */
    public static void loadFirstImage(ImageView imageView, String where) {
        ArrayList<ArticleImage> images = queryImages(where);
        ImageLoader.getInstance().displayImage(images.isEmpty() ? null : images.get(0).getArticleUrl(), imageView);
    }

    /**
     * The tag's bundled drawable when the app has one, otherwise its icon from the server.
     */
    public static void showTagIcon(ImageView imageView, Tag tag) {
        int resId = Tag.getIconResId(tag);
        if (resId > 0)
            imageView.setImageResource(resId);
        else
            ImageLoader.getInstance().displayImage(getTagUrl(tag.icon), imageView);
    }

    /**
     * A filter item's image is a tag icon's name (accommodation types have none).
     */
    public static void showTagIcon(ImageView imageView, FilterItem item) {
        ImageLoader.getInstance().displayImage(getTagUrl(item.getImage()), imageView);
    }

    /**
     * A marker icon of width x height from the image's copy in the disk cache, or null (the map's
     * default marker) while it has not been downloaded.
     */
    public static BitmapDescriptor getUrlMarkerIcon(Context context, String url, int width, int height, boolean active) {
        // findInCache gives null until the loader has saved the file, which makes the result null
        // too.
        File file = url == null ? null : DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
        // Scaled to exactly width x height, whatever the picture's proportions.
        return bitmap == null ? null : BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public static BitmapDescriptor getResourceMarkerIcon(Context context, int resId, int width, int height, boolean active) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return bitmap == null ? null : BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /* Database */

    /**
     * The images that match the where clause, which names the table "i". Never null.
     */
    public static ArrayList<ArticleImage> queryImages(String where) {
        ArrayList<ArticleImage> images = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("imagen i");
            // The getters below read by position, so this column order must match them.
            c = builder.query(db, new String[]{"i.imagen", "i.articulo", "i.texto", "i.inicio"}, where, null, null, null, null);
            while (c.moveToNext()) {
                ArticleImage image = new ArticleImage();
                image.imageName = c.getString(0);
                image.articleId = c.getLong(1);
                image.text = c.getString(2);
                image.home = c.getInt(3);
                images.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeCursor(c);
        }
        return images;
    }

    /**
     * Replaces one group of stored images: the guide's (articulo 0) or the articles'. The images
     * of favourite articles stay as they are, as their articles do (Article.saveAll).
     */
    public static void saveImages(SQLiteDatabase db, List<ArticleImage> images) {
        // 25 rows of 4 values bind 100 parameters per statement, well under SQLite's long-standing
        // limit of 999.
        int step = 25;
        try {
            if (db == null)
                db = DatabaseHelper.getDatabase(true);
            // The group is decided by the first image alone, so a list must not mix the two
            // groups. An empty list clears the guide images.
            boolean guideImages = images.isEmpty() || images.get(0).articleId == 0;
            db.delete("imagen", guideImages ? "articulo=0" : "articulo>0 AND articulo NOT IN (SELECT articulo FROM favorito)", null);
            List<Long> favorites = Article.getFavoriteIds();
            List<ArticleImage> rows = new ArrayList<>();
            for (ArticleImage image : images) {
                // Favourite articles' images were kept by the delete above, so inserting them
                // again would duplicate them.
                if (!favorites.contains(image.articleId))
                    rows.add(image);
            }

            db.beginTransaction();
            // Rows are inserted in batches of up to "step" rows per statement
            for (int first = 0; first < rows.size(); first += step) {
                // For example, 60 rows go in as batches of 25, 25 and 10.
                List<ArticleImage> batch = rows.subList(first, Math.min(first + step, rows.size()));
                String sql = "INSERT INTO imagen (imagen,articulo,texto,inicio) VALUES ";
                Object[] values = new Object[4 * batch.size()];
                int valuesIndex = 0;
                for (ArticleImage image : batch) {
                    // For two rows, this gives "VALUES (?, ?, ?, ?),(?, ?, ?, ?)"; only the first
                    // row has no leading comma.
                    sql += (valuesIndex == 0 ? "" : ",") + "(?, ?, ?, ?)";
                    values[valuesIndex++] = image.imageName;
                    values[valuesIndex++] = image.articleId;
                    values[valuesIndex++] = image.text;
                    values[valuesIndex++] = image.home;
                }
                db.execSQL(sql, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.endTransactionSafely(db);
        }
    }
}

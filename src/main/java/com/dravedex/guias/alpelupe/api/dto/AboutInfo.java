/*
 * Holds the app's contact and "about" details, fetched from the API's acercade endpoint and cached
 * as one row in the local acercade table. AboutInfoSpec describes a GET request, and Gson fills
 * AboutInfoHolder from the response's acercade key. save then writes that instance after clearing
 * the table, so load can read it back later. The bind methods show or hide contact views depending
 * on whether each field has a value, and bindText renders the HTML body. The JSON key texto and
 * the column descripcion both feed the text field.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.HtmlImageGetter;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.DeviceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AboutInfo {

    @SerializedName("titulo")
    public String title;
    @SerializedName("subtitulo")
    public String subtitle;
    @SerializedName("web")
    public String website;
    @SerializedName("texto")
    public String text;
    @SerializedName("email")
    public String email;
    @SerializedName("telefono")
    public String phone;
    @SerializedName("telefono_ws")
    public String whatsapp;
    @SerializedName("facebook")
    public String facebook;
    @SerializedName("tripadvisor")
    public String tripadvisor;

    public AboutInfo(String title, String subtitle, String website, String text, String email, String phone, String whatsapp, String facebook, String tripadvisor) {
        this.title = title;
        this.subtitle = subtitle;
        this.website = website;
        this.text = text;
        this.email = email;
        this.phone = phone;
        this.whatsapp = whatsapp;
        this.facebook = facebook;
        this.tripadvisor = tripadvisor;
    }

    /* Request endpoint */

    public static class AboutInfoSpec extends ApiRequest {
        @Override
        public Class getResponseClass() {
            return AboutInfoHolder.class;
        }

        @Override
        public String getUrl() {
            return buildUri("acercade").build().toString();
        }

        @Override
        public int getHttpMethod() {
            // This request sends no body, as getBody returns null.
            return Request.Method.GET;
        }

        @Override
        public JSONObject getBody() {
            return null;
        }
    }

    /* Response holder */

    public static class AboutInfoHolder extends ApiResponse {
        /**
         * Gson puts the object found under the response's acercade key here; it stays null when
         * that key is absent.
         */
        @SerializedName("acercade")
        public AboutInfo aboutInfo;
    }

    /* Database */

    public static void deleteAll(SQLiteDatabase db) {
        // A null db opens the writable database; any failure is printed and swallowed, so callers
        // cannot tell whether rows were removed.
        try {
            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            db.delete( "acercade", null, null );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first row of acercade, passing columns to the constructor in projection
     * order, so descripcion becomes text; returns null when the table is empty or the query
     * throws.
     */
    public static AboutInfo load() {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            String[] projection = new String[]{"titulo", "subtitulo", "web", "descripcion", "email", "telefono", "whatsapp", "facebook", "tripadvisor"};
            builder.setTables( "acercade" );
            c = builder.query(db, projection, null, null, null, null, null);
            if (c.moveToFirst())
                return new AboutInfo(c.getString( 0 ),
                                    c.getString( 1 ),
                                    c.getString( 2 ),
                                    c.getString( 3 ),
                                    c.getString( 4 ),
                                    c.getString( 5 ),
                                    c.getString( 6 ),
                                    c.getString( 7 ),
                                    c.getString( 8 ));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return from inside the try, so the cursor is
            // always released.
            DatabaseHelper.closeCursor(c);
        }
        return null;
    }

    /**
     * Replaces the cached record: deleteAll runs first on the same db, so after a successful
     * insert the table holds just this row; exceptions are printed and swallowed.
     */
    public void save (SQLiteDatabase db) {
        try {
            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            deleteAll(db);

            ContentValues values = new ContentValues();
            values.put("titulo", title);
            values.put("subtitulo", subtitle);
            values.put("web", website);
            // The text field is stored under descripcion, the same column load reads back into
            // position 3.
            values.put("descripcion", text);
            values.put("email", email);
            values.put("telefono", phone);
            values.put("whatsapp", whatsapp);
            values.put("facebook", facebook);
            values.put("tripadvisor", tripadvisor);

            db.insertWithOnConflict( "acercade", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Individual view visibility setters. Each view is hidden when its value is empty. */

    public View bindEmail(View vEmail) {
        // Each binder returns the view it was given, so a call can be nested or chained where the
        // view is looked up.
        vEmail.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        return vEmail;
    }

    public View bindPhone(View vPhone) {
        vPhone.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        return vPhone;
    }

    public View bindWhatsapp(View vWhatsapp) {
        // Besides needing a number, this view is shown only when DeviceUtils finds package info
        // for com.whatsapp on the device.
        vWhatsapp.setVisibility(TextUtils.isEmpty(whatsapp) || DeviceUtils.getPackageInfo(vWhatsapp.getContext(), "com.whatsapp") == null ? View.GONE : View.VISIBLE);
        return vWhatsapp;
    }

    public View bindWebsite(View vWebsite) {
        vWebsite.setVisibility(TextUtils.isEmpty(website) ? View.GONE : View.VISIBLE);
        return vWebsite;
    }

    public View bindFacebook(View vFacebook) {
        vFacebook.setVisibility(TextUtils.isEmpty(facebook) ? View.GONE : View.VISIBLE);
        return vFacebook;
    }

    public View bindTripadvisor(View vTripadvisor) {
        vTripadvisor.setVisibility(TextUtils.isEmpty(tripadvisor) ? View.GONE : View.VISIBLE);
        return vTripadvisor;
    }

    /**
     * Hides any view given to it.
     */
    public View hide(View view) {
        view.setVisibility(View.GONE);
        return view;
    }

    public void bindText(HtmlTextView vText) {
        // Null or empty text clears the view instead of leaving earlier content; otherwise the
        // HTML is rendered with accent-colored links and images loaded through HtmlImageGetter.
        if (!TextUtils.isEmpty(text)) {
            vText.setRemoveFromHtmlSpace(true);
            vText.setLinkTextColor(vText.getContext().getResources().getColor(R.color.accent));
            vText.setHtml(text, new HtmlImageGetter(vText));
        } else
            vText.setText("");
    }
}

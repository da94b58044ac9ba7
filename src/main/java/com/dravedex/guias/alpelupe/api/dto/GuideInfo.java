/*
 * Holds the guide's own record. Gson fills the fields from the API names, save writes them as the
 * only row of the local "info" table, and getInstance reads that row back into a new object. Both
 * directions go through COLUMNS by position, so the cursor indexes in getInstance and the values
 * array in save must follow its order. The view helpers put the text into TextViews as parsed HTML
 * and show each contact button only when its value is set. They also build the guide's map marker
 * once and keep it in mapMarker.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.HtmlImageGetter;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.DeviceUtils;
import com.dravedex.guias.alpelupe.util.HtmlUtils;
import com.dravedex.guias.murciaenfamilia.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's own data: filled from the "info" block of the "qr" API response by Gson and stored
 * as the single row of the local "info" table.
 */
public class GuideInfo {

    /**
     * HTML text, shown by setName and also used as the title of the guide's map marker.
     */
    @SerializedName("nombre")
    public String name;
    @SerializedName("sector")
    public String sector;
    /**
     * HTML that may hold images, which showDescription(HtmlTextView) loads through
     * HtmlImageGetter.
     */
    @SerializedName("descripcion")
    public String description;
    @SerializedName("eslogan")
    public String slogan;
    @SerializedName("direccion")
    public String address;
    @SerializedName("cp")
    public String postalCode;
    @SerializedName("telefono")
    public String phone;
    @SerializedName("fax")
    public String fax;
    @SerializedName("whatsapp")
    public String whatsapp;
    @SerializedName("email")
    public String email;
    @SerializedName("facebook")
    public String facebook;
    @SerializedName("gmaps")
    public String gmapsUrl;
    @SerializedName("tripadvisor")
    public String tripAdvisor;
    @SerializedName("municipio")
    public int municipalityId;
    @SerializedName("provincia")
    public int provinceId;
    /**
     * With longitude, the position where addMapMarker places the guide's marker.
     */
    @SerializedName("latitud")
    public double latitude;
    @SerializedName("longitud")
    public double longitude;
    @SerializedName("web")
    public String website;
    @SerializedName("icono")
    public String mapIcon;
    @SerializedName("solicitarCodigos")
    public int requestCodes;
    /**
     * 1 shows the articles' discounts.
     */
    @SerializedName("mostrarDescuentos")
    public int showDiscounts;
    @SerializedName("reserva_directa")
    public String directBooking;
    @SerializedName("mainscreen")
    public String mainScreen;
    @SerializedName("app_padre")
    public String parentApp;
    @SerializedName("flash_category")
    public int flashCategory;
    /**
     * Comma-separated category ids.
     */
    @SerializedName("flash_categories")
    public String flashCategories;
    @SerializedName("weather")
    public String weather;

    /**
     * The guide's own marker while a map shows it.
     */
    public transient Marker mapMarker;

    /* Database */

    private static final String[] COLUMNS = new String[]{"nombre", "sector", "descripcion", "eslogan",
            "direccion", "cp", "telefono", "fax", "whatsapp", "email", "facebook", "gmaps", "tripadvisor",
            "municipio", "provincia", "latitud", "longitud", "web", "icono", "solicitarCodigos",
            "mostrarDescuentos", "reservadirecta", "mainscreen", "app_padre", "flash_category",
            "flash_categories", "weather"};

    /**
     * Reads the stored row. With no guide stored, or on an error, the result is an empty GuideInfo,
     * never null.
     */
    public static GuideInfo getInstance() {
        // Fields start at their defaults (null, 0, 0.0), and that is what the caller gets when no
        // row is stored or the read fails.
        GuideInfo info = new GuideInfo();
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("info");
            // There is no selection, so the whole table is read, but only the first row is used
            // below.
            c = builder.query(db, COLUMNS, null, null, null, null, null);
            if (c.moveToFirst()) {
                // Each index is the position of its column in COLUMNS, so adding or moving a
                // column means changing both places.
                info.name = c.getString(0);
                info.sector = c.getString(1);
                info.description = c.getString(2);
                info.slogan = c.getString(3);
                info.address = c.getString(4);
                info.postalCode = c.getString(5);
                info.phone = c.getString(6);
                info.fax = c.getString(7);
                info.whatsapp = c.getString(8);
                info.email = c.getString(9);
                info.facebook = c.getString(10);
                info.gmapsUrl = c.getString(11);
                info.tripAdvisor = c.getString(12);
                info.municipalityId = c.getInt(13);
                info.provinceId = c.getInt(14);
                info.latitude = c.getDouble(15);
                info.longitude = c.getDouble(16);
                info.website = c.getString(17);
                info.mapIcon = c.getString(18);
                info.requestCodes = c.getInt(19);
                info.showDiscounts = c.getInt(20);
                info.directBooking = c.getString(21);
                info.mainScreen = c.getString(22);
                info.parentApp = c.getString(23);
                info.flashCategory = c.getInt(24);
                info.flashCategories = c.getString(25);
                info.weather = c.getString(26);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.closeCursor(c);
        }
        return info;
    }

    /**
     * Replaces the stored row with this object; failures are only logged.
     */
    public void save(SQLiteDatabase db) {
        try {
            // With no database given, the writable one is opened here.
            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            // Removing every row first keeps the table at a single guide.
            db.delete("info", null, null);

            // This order must match COLUMNS one to one, because the loop below walks
            // COLUMNS.length entries of it.
            Object[] values = new Object[]{name, sector, description, slogan, address, postalCode, phone,
                    fax, whatsapp, email, facebook, gmapsUrl, tripAdvisor, municipalityId, provinceId, latitude,
                    longitude, website, mapIcon, requestCodes, showDiscounts, directBooking, mainScreen,
                    parentApp, flashCategory, flashCategories, weather};
            ContentValues row = new ContentValues();
            for (int i = 0; i < COLUMNS.length; i++) {
                // Every value is stored as its toString text, so a latitude of 37.5 becomes
                // "37.5", and a null field stays a null column.
                row.put(COLUMNS[i], values[i] == null ? null : values[i].toString());
            }

            // With CONFLICT_REPLACE, a clashing row is replaced instead of failing the insert.
            db.insertWithOnConflict("info", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // If the insert fails after the delete has run, the table is left with no row and the
            // error is only logged.
            e.printStackTrace();
        }
    }

    /**
     * The ids in flashCategories, or an empty list when it has none.
     */
    public List<Integer> getFlashCategoryIds() {
        // A null string gives an empty list without calling the splitter. Any other string, even
        // an empty one, is parsed by HtmlUtils.splitToIntList with a comma as separator.
        return flashCategories == null ? new ArrayList<Integer>() : HtmlUtils.splitToIntList(",", flashCategories);
    }

    /* Views */

    private static void setHtml(TextView view, String html) {
        // Null or empty text clears the view instead of leaving its previous content.
        view.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html));
    }

    public void setName(TextView view) {
        setHtml(view, name);
    }

    public void setSector(TextView view) {
        setHtml(view, sector);
    }

    public void setSlogan(TextView view) {
        setHtml(view, slogan);
    }

    public void showDescription(HtmlTextView view) {
        if (!TextUtils.isEmpty(description)) {
            view.setRemoveFromHtmlSpace(true);
            // Links in the description take the app's accent colour.
            view.setLinkTextColor(view.getContext().getResources().getColor(R.color.accent));
            // The image getter shows each image once it has loaded by setting the view's text
            // again.
            view.setHtml(description, new HtmlImageGetter(view));
        } else
            view.setText("");
    }

    /**
     * Fills a map info window (marker_custom_info_contents) for the guide's own marker.
     */
    public void showDescription(View infoWindow) {
        setName((TextView) infoWindow.findViewById(R.id.tvTitle));
        setSector((TextView) infoWindow.findViewById(R.id.tvCategoria));
        setHtml((TextView) infoWindow.findViewById(R.id.tvDescripcion), description);
        // The tag row of the info window layout is hidden for the guide's marker.
        infoWindow.findViewById(R.id.llTags).setVisibility(View.GONE);
    }

    /**
     * Each button shows only when its value is there, and is returned for chaining.
     */
    private static View showIf(View view, String value) {
        // GONE, not INVISIBLE, so a hidden button takes no space in its row.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View showPhoneButton(View view) {
        return showIf(view, phone);
    }

    /**
     * When the WhatsApp app is not installed, the value passed is null, so the button hides even
     * when whatsapp is set.
     */
    public View showWhatsappButton(View view) {
        // The chat opens in the WhatsApp app, so it must be installed
        return showIf(view, DeviceUtils.getPackageInfo(view.getContext(), "com.whatsapp") == null ? null : whatsapp);
    }

    public View showEmailButton(View view) {
        return showIf(view, email);
    }

    public View showWebButton(View view) {
        return showIf(view, website);
    }

    public View showFacebookButton(View view) {
        return showIf(view, facebook);
    }

    public View showGmapsButton(View view) {
        return showIf(view, gmapsUrl);
    }

    public View showTripAdvisorButton(View view) {
        return showIf(view, tripAdvisor);
    }

    public View showBookingButton(View view) {
        return showIf(view, directBooking);
    }

    public View showWeatherButton(View view) {
        return showIf(view, weather);
    }

    /**
     * The zone map is only for the subbetica guide.
     */
    public View showIfSubbetica(View view) {
        // The check is on the app's package name, so only a build whose package ends in
        // ".subbetica" shows the view.
        view.setVisibility(view.getContext().getPackageName().endsWith(".subbetica") ? View.VISIBLE : View.GONE);
        return view;
    }

    public boolean hasContactInfo() {
        // Phone and fax are not counted, so a guide with only those gives false. The loop returns
        // true at the first value that is set.
        for (String value : new String[]{whatsapp, email, website, facebook, gmapsUrl, tripAdvisor}) {
            if (!TextUtils.isEmpty(value))
                return true;
        }
        return false;
    }

    /**
     * The guide's marker at its position, with its map icon (or the app's logo), made once and kept
     * in mapMarker.
     */
    public Marker addMapMarker(Context context, GoogleMap googleMap) {
        // Once made, the same marker is returned on later calls, even for another GoogleMap. Set
        // mapMarker to null to build a new one.
        if (mapMarker == null) {
            // The icon comes from the image loader's disk cache at 60 by 60 pixels. An empty
            // mapIcon gives a null URL and so a null icon, as does an icon not yet downloaded, and
            // either case falls back to the bundled logo below.
            BitmapDescriptor icon = ArticleImage.getUrlMarkerIcon(context, ArticleImage.getClientUrl(mapIcon), 60, 60, true);
            // The anchor at (0.5, 1.0) puts the bottom centre of the icon on the guide's position.
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 1.0f)
                    .position(new LatLng(latitude, longitude))
                    .title(name)
                    .icon(icon != null ? icon : ArticleImage.getResourceMarkerIcon(context, R.drawable.logo_exploravia_color, 60, 60, true));
            mapMarker = googleMap.addMarker(options);
        }
        return mapMarker;
    }
}

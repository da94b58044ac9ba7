package com.dravedex.guias.alpelupe.api.dto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's own data: filled from the "info" block of the "qr" API response by Gson and stored
 * as the single row of the local "info" table.
 */
public class GuideInfo {

    @SerializedName("nombre")
    public String name;
    @SerializedName("sector")
    public String sector;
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
        GuideInfo info = new GuideInfo();
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(false);
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("info");
            c = builder.query(db, COLUMNS, null, null, null, null, null);
            if (c.moveToFirst()) {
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
            if (db == null)
                db = DatabaseHelper.getDatabase(true);

            db.delete("info", null, null);

            Object[] values = new Object[]{name, sector, description, slogan, address, postalCode, phone,
                    fax, whatsapp, email, facebook, gmapsUrl, tripAdvisor, municipalityId, provinceId, latitude,
                    longitude, website, mapIcon, requestCodes, showDiscounts, directBooking, mainScreen,
                    parentApp, flashCategory, flashCategories, weather};
            ContentValues row = new ContentValues();
            for (int i = 0; i < COLUMNS.length; i++) {
                row.put(COLUMNS[i], values[i] == null ? null : values[i].toString());
            }

            db.insertWithOnConflict("info", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ids in flashCategories, or an empty list when it has none.
     */
    public List<Integer> getFlashCategoryIds() {
        return flashCategories == null ? new ArrayList<Integer>() : HtmlUtils.splitToIntList(",", flashCategories);
    }
}

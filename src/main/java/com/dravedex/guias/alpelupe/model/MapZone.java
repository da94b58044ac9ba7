package com.dravedex.guias.alpelupe.model;

/**
 * A zone of the guide's area for the zone picker: its label, the drawable of its map picture and
 * the app code of the guide that covers it.
 */
public class MapZone {
    private String name;
    private int imageResId;
    private String appCode;

    /**
     * Values are stored as given; nothing here checks the drawable id or the app code.
     */
    public MapZone(String name, int imageResId, String appCode) {
        this.name = name;
        this.imageResId = imageResId;
        this.appCode = appCode;
    }

    public String getName() {
        return name;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getAppCode() {
        return appCode;
    }
}

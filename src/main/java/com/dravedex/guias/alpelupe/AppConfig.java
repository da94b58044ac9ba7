/*
 * Supplies per-package map and search settings from one lazily built instance, which caches the
 * application context and package name when it is first requested. Callers go through getInstance,
 * and each getter branches on the suffix of that cached package name.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.view.View;

import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.murciaenfamilia.R;

public class AppConfig {
    private Context context;
    private String packageName;
    private static AppConfig instance;

    private AppConfig() {
        context = AppUtils.getAppContext();
        this.packageName = context.getPackageName();
    }

    /**
     * Builds the instance on the first call, so AppUtils must already hold the application context
     * by then.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public float getDefaultZoom() {
        return 9f;
    }

    /**
     * GONE only for packages ending in "campingsasturias", VISIBLE otherwise.
     */
    public int getTagsTitleVisibility() {
        int visibility = View.VISIBLE;

        if (packageName.endsWith("cuenca")) {
            visibility = View.VISIBLE;
        } else if (packageName.endsWith("campingsasturias")) {
            visibility = View.GONE;
        }

        return visibility;
    }

    public String getShowMapLabel() {
        return context.getString(R.string.show_map);
    }

    /**
     * Every branch yields 10f, so the result is 10 for any package name.
     */
    public float getMaxZoom() {
        float zoom = 10f;

        if (packageName.endsWith("cuenca")) {
            zoom = 10f;
        } else if (packageName.endsWith("campingsasturias")) {
            zoom = 10f;
        }

        return zoom;
    }

    /**
     * Packages ending in cuenca get the tag dialog title; all others get the what-looking-for
     * string.
     */
    public String getSearchTitle() {
        String title;

        if (packageName.endsWith("cuenca")) {
            title = context.getString(R.string.tag_dialog_title);
        } else {
            title = context.getString(R.string.what_looking_for);
        }
        return title;
    }
}

/*
 * Provides fallback resources through a lazily created shared instance: a fallback main fragment
 * layout, a fixed icon drawable, and a visibility lookup that ignores its argument.
 */
package com.dravedex.guias.alpelupe;

import android.view.View;

import com.dravedex.guias.murciaenfamilia.R;

public class ResourceDefaults {
    public static ResourceDefaults instance;

    private ResourceDefaults() {
    }

    public static ResourceDefaults getInstance() {
        if (instance == null) {
            instance = new ResourceDefaults();
        }
        return instance;
    }

    public int getLayoutResource() {
        return R.layout.fragment_main_fallback;
    }

    /**
     * Returns View.VISIBLE whatever view id is passed in.
     */
    public Integer getViewVisibility(int viewId) {
        return View.VISIBLE;
    }

    public int getIconResource() {
        return R.drawable.baseline_icons;
    }
}

package com.dravedex.guias.alpelupe;

import com.dravedex.guias.murciaenfamilia.R;

/**
 * Single shared holder of default layout and icon resources for this build.
 */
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
     * Returns 0 whatever id is passed in.
     */
    public Integer getDefaultId(int defaultId) {
        return 0;
    }

    public int getIconResource() {
        return R.drawable.baseline_icons;
    }
}

/*
 * Supplies the fixed backend base URL, which OfflineSync extends with a place id, and the share
 * URL read from string resources.
 */
package com.dravedex.guias.alpelupe.download;

import android.content.Context;

import com.dravedex.guias.murciaenfamilia.R;

public class AppUrls {
    public static String getBaseUrl() {
                return "https://admin.guide-backend.example/web";
    }

    public static String getShareUrl(final Context context) {
        return context.getResources().getString(R.string.url_share);
    }


}

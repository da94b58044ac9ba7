/*
 * Loads typefaces from the assets' fonts folder and applies them to text views, using the
 * application-wide context when no context is given.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.model.MyApplication;

public class FontUtils {
    public static Typeface loadFont(Context context, String fileName) {
        AssetManager am = context == null ? MyApplication.context.getAssets() : context.getAssets();
        // Builds a new Typeface from the asset on each call; nothing is cached.
        return Typeface.createFromAsset(am, String.format("fonts/%s", fileName));
    }

    public static TextView setFontOnTextView(View view, int textViewResourceId, String fileName) {
        TextView tv = (TextView) view.findViewById(textViewResourceId);
        // Passing null makes loadFont use MyApplication's context, so that context must already be
        // set.
        tv.setTypeface(FontUtils.loadFont(null, fileName));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from API 11, hence the version check.
            tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return tv;
    }
}

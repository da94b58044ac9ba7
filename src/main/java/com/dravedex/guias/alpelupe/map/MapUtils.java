/*
 * Static helpers for the map screen.
 */
package com.dravedex.guias.alpelupe.map;

import android.graphics.Rect;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.guias.alpelupe.util.DisplayUtils;

import java.util.Map;

public class MapUtils {

	/**
	 * Scans entries in the map's iteration order and returns the key of the first value equal to
	 * value, or null if none matches.
	 */
	public static <K,V> K getKeyByValue(Map<K,V> data, V value) {
		for(Map.Entry<K, V> entry : data.entrySet()) {
			if (entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public static Rect getMapPadding(boolean isMain, AppCompatActivity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			DisplayUtils.getContentTop(activity);
		}
		int topPadding = DisplayUtils.getStatusBarHeight(activity);
		// Only the top is padded, by twice the status bar height: a 24 px bar gives 48 px.
		return new Rect(0,
				topPadding * 2,
				0,
				0);
	}

}

/*
 * Locks an activity to portrait orientation when the boolean resource portrait_only is true for
 * the current configuration, and reports whether it did.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.guias.murciaenfamilia.R;

public class ThemeUtils
{
	public static boolean lockPortraitIfOnly(AppCompatActivity activity)
	{
		boolean locked = false;
		
		if(activity.getResources().getBoolean(R.bool.portrait_only))
		{
			locked = true;
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		return locked;
	}
}

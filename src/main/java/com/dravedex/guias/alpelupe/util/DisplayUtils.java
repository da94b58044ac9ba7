package com.dravedex.guias.alpelupe.util;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

public class DisplayUtils {
    /**
     * Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5,
     * which rounds to 5.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The height of the system's status bar, or 0 where it has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier gives 0 when the platform has no such dimen, hence the 0 fallback.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Where the window's content starts, below whatever the system draws over it.
     */
    public static int getContentTop(Activity activity) {
        // Gives 0 until the content view has been laid out.
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
    }
}

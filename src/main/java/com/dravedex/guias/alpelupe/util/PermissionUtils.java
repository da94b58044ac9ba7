package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /**
     * Whether the permission at this index of AppUtils.getPermissions() is granted; 0 is the
     * storage permission.
     */
    public static boolean hasPermission(Context context, int index) {
        // The index must be valid for that list, and the list's order decides which permission
        // each index means.
        String permission = AppUtils.getPermissions().get(index).getPermission();
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Static helpers for app-wide values: the application context stored by setAppContext, fixed tag
 * strings and the category id, the permission list, the version name, and the flash category ids
 * from GuideInfo. isSpecialApp and PreferenceUtils.getPreferences read the stored context, so
 * setAppContext must run before them.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravedex.guias.alpelupe.Constants;
import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtils {
    private static Context appContext;
    private static final Integer defaultCategory = Constants.CODE_3556;


    /**
     * Check if the current package is one of a fixed set of apps
     */
    public static boolean isSpecialApp() {

        String packageName = appContext.getPackageName();

        // Matches exact package names only; any other package returns false.
        return packageName.equals("com.dravedex.guias.jaenrural") || packageName.equals("com.dravedex.guias.arca")
                || packageName.equals("com.dravedex.guias.otea") || packageName.equals("com.dravedex.guias.subbetica")
                || packageName.equals("com.dravedex.guias.guadalajara") || packageName.equals("com.dravedex.guias.ruralmur");
    }


    public static List<Integer> getSelectedIds() {
        String mainApp = GuideInfo.getInstance().parentApp;

        // Both arms of the conditional return the same GuideInfo list, so parentApp does not
        // change the result; only an empty list gives a new empty ArrayList.
        if (GuideInfo.getInstance().getFlashCategoryIds().size() > 0) {

            return mainApp != null && !mainApp.isEmpty() ? GuideInfo
                    .getInstance().getFlashCategoryIds() : GuideInfo
                    .getInstance().getFlashCategoryIds();
        } else {
            return new ArrayList<>();
        }

    }


    public static String getArticleTag() {
        return "exploravia-murciaenfamilia-articulo";
    }


    public static Context getAppContext() {
        return appContext;
    }


    /**
     * Returns the decimal string of Constants.CODE_3556, which is fixed when the class loads.
     */
    public static String getCategoryId() {
        return defaultCategory.toString();
    }


    public static String getLinkTag() {
        return "exploravia-murciaenfamilia-exploravialink";
    }


    public static List<PermissionRequest> getPermissions() {
        PermissionRequest storagePermission = new PermissionRequest(104, "android.permission.WRITE_EXTERNAL_STORAGE",
                R.string.permission_read_external_storage_title, R.string.permission_read_external_storage_txt,
                R.string.permission_read_external_never_popup, true);
        // Wrapped in a new ArrayList on each call, so callers get a list they can resize.
        return new ArrayList<>(Arrays.asList(storagePermission));
    }


    /**
     * @return Returns the current app version, or -1.0 if there was an error accessing it
     */
    public static String getVersionName() {
        try {
            // Uses MyApplication.context, so it works even before setAppContext. "-1.0" is
            // returned only when the package lookup fails.
            return MyApplication.context.getPackageManager().getPackageInfo(
                    MyApplication.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return "-1.0";
        }
    }


    /**
     * @param appContext Application context
     */
    public static void setAppContext(Context appContext) {
        AppUtils.appContext = appContext;
    }
}

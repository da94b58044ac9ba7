// Stand-in for Google Play services' GoogleApiAvailability (the Play services client is not available
// here): it checks the device's package list for Play services, as the real check does.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Whether Google Play services can be used on this device, and the dialog that helps fix it.
 */
public class GoogleApiAvailability {
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * SUCCESS when the Play services package is installed and enabled, SERVICE_DISABLED when it is
     * installed but disabled, else SERVICE_MISSING.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
            // Only presence and the enabled state are checked. The library also checks the
            // installed version and can answer SERVICE_VERSION_UPDATE_REQUIRED.
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * A missing or disabled Play services can be fixed by the user.
     */
    public final boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * Shows a dialog whose button installs (store page) or enables (app settings) Play services,
     * started for the given request code. Returns false, showing nothing, for other errors.
     */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return false;
        }
        boolean missing = errorCode == ConnectionResult.SERVICE_MISSING;
        Intent fix = missing
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLAY_SERVICES_PACKAGE))
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PLAY_SERVICES_PACKAGE));
        new AlertDialog.Builder(activity)
                .setTitle(missing ? "Faltan los servicios de Google Play" : "Los servicios de Google Play están desactivados")
                .setMessage(missing ? "Esta aplicación necesita los servicios de Google Play. Instálalos para continuar."
                        : "Esta aplicación necesita los servicios de Google Play. Actívalos para continuar.")
                .setPositiveButton(missing ? "Instalar" : "Activar",
                        (dialog, which) -> activity.startActivityForResult(fix, requestCode))
                .show();
        return true;
    }
}

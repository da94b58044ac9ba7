/*
 * Decides where the app starts and runs any offline sync on the way. With no "code" extra and
 * external storage available, it goes through runtime permissions via PermissionManager, then
 * syncs the id read from the device config. Otherwise it syncs the id from the "code" extra
 * directly. Once sync ends, proceed and openNext send the user to the QR screen if no "lugar.id"
 * is stored, else to the main screen. startFlow runs on every onResumeFragments, so coming back
 * from settings, dialogs or the exit prompt re-enters the flow.
 */
package com.dravedex.guias.alpelupe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravedex.guias.alpelupe.download.OfflineSync;
import com.dravedex.guias.alpelupe.util.StorageUtils;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.alpelupe.util.PermissionManager;
import com.dravedex.guias.alpelupe.util.PermissionRequest;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.alpelupe.util.ThemeUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends AppCompatActivity implements OfflineSync.SyncCallback {
    /**
     * Set at the start of each startFlow run; proceed measures elapsed time from it.
     */
    private long startTime;
    private boolean qrLaunched = false;
    private OfflineSync syncTask = null;
    private PermissionManager permissionManager;

    /**
     * Skips requests that are already granted, or already handled without an exit prompt. Once one
     * request has set the dialog-showing flag, handlePermission returns early for the rest.
     */
    private void checkPermissions() {
        for (PermissionRequest request : permissionManager.getPermissions()) {
            if ((request.getHandled() && !request.getExitPromptNeeded())
                    || ContextCompat.checkSelfPermission(this, request.getPermission()) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            handlePermission(request);
        }
    }

    /**
     * An id equal to the stored "lugar.id" is treated as 0, so no sync runs. For example, stored
     * 12 and requested 12 go straight to proceed(false), as does a sync that fails to start.
     */
    private void startSync(int id) {
        if (id > 0 && id == PreferenceUtils.getLong("lugar.id", 0l)) {
            id = 0;
        }
        // Created before any early proceed, because proceed dismisses its dialog.
        syncTask = new OfflineSync();
        if (id == 0 || !syncTask.start(this, this, id)) {
            proceed(false);
        }
    }

    /**
     * Before Lollipop the indeterminate spinner is tinted with the accent color by hand.
     */
    private void initLayout() {
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
            bar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Non-cancelable dialog offering the app's system settings page.
     */
    private void showPermissionDenied(PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(request.getSettingsMessageRes());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.permission_button_setting_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog flag is cleared before leaving, so the flow can prompt again when
                // this screen resumes.
                permissionManager.setDialogShowing(false);
                request.setHandled(true);
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.permission_button_setting_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                request.setHandled(true);
                dialog.dismiss();
                // Permissions that need an exit prompt open the exit dialog with request code 5;
                // the flag stays set until onActivityResult clears it.
                if (request.getExitPromptNeeded()) {
                    startActivityForResult(ActivityDialogSalir.createIntentWithMessage(ActivitySplash.this, R.string.exit_prompt_permissions), 5);
                } else {
                    permissionManager.setDialogShowing(false);
                }
                // Re-runs the flow straight away after a cancel.
                startFlow();
            }
        });
        builder.show();
    }
    /**
     * Skips routing if the activity is already finishing. A stored "lugar.id" below 1 means no
     * guide has been chosen, so the QR screen opens.
     */
    private void openNext() {
        if (isFinishing()) {
            return;
        }
        long codigoZona = PreferenceUtils.getLong("lugar.id", 0L);
        if (codigoZona < 1) {
            openQr();
        } else {
            openMain();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity, including exit prompt code 5, clears the dialog flag so a
        // later flow run may prompt again.
        permissionManager.setDialogShowing(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c.d.a.b0.i(getApplication(), "YOUR_APP_ID");
        ThemeUtils.lockPortraitIfOnly(this);
        setupWindow();
        initLayout();
        // Flow work starts later, in onResumeFragments, once the manager exists.
        permissionManager = PermissionManager.create(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest request = permissionManager.findPermissionByRequestCode(requestCode);
        // Only the first result is read, since requestRuntimePermission asks for a single
        // permission each time.
        if (request != null && grantResults.length > 0) {
            // A denial that can still be asked about shows the settings dialog. A denial needing
            // an exit prompt shows the exit dialog. Unresolved requests trigger the next check.
            // Otherwise the app routes on.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && permissionManager.canAskPermission(request)) {
                showPermissionDenied(request);
            } else if (request.getExitPromptNeeded() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                permissionManager.setDialogShowing(false);
                startActivityForResult(ActivityDialogSalir.createIntentWithMessage(this, R.string.exit_prompt_permissions), 5);
            } else if (!permissionManager.areAllPermissionsResolved()) {
                permissionManager.setDialogShowing(false);
                checkPermissions();
            } else {
                if (PreferenceUtils.getLong("lugar.id", 0L) < 1) {
                    openQr();
                } else {
                    openMain();
                }
            }
        }
    }

    /**
     * Translucent status bar on KitKat and later, fullscreen flag before that.
     */
    private void setupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void openMain() {
        Intent intent = ActivityMain.launcher.createIntent(this, false);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on each resume, including the return from app settings.
        startFlow();
    }

    /**
     * Dismisses the sync dialog and drops the task before routing.
     */
    public void proceed(boolean fromOffline) {
        syncTask.dismissDialog();
        syncTask = null;
        // Time since startFlow began; a non-negative value routes at once.
        final long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        if (elapsedTime < 0L) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    long sleepTime = 0L - elapsedTime;
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                    openNext();
                }
            };
            new Timer().schedule(task, 0);
        } else {
            openNext();
        }
    }

    private void startFlow() {

        startTime = SystemClock.elapsedRealtime();

        // A non-zero "code" extra skips the permission flow and goes straight to sync with that
        // id.
        int requestedId = getIntent().getIntExtra("code", 0);
        boolean runPermissionFlow = requestedId == 0 && StorageUtils.instance.isExternalStorageAvailable();

        if (runPermissionFlow) {
            if (permissionManager.areAllPermissionsGranted()) {
                // With everything granted, the id comes from device config.
                syncFromDevice();
                return;
            } else {
                // When no dialog is open and the manager reports a permission dialog is due, the
                // app routes before asking anything.
                if (!permissionManager.getDialogShowing() && permissionManager.shouldShowPermissionDialog()) {
                    if (PreferenceUtils.getLong("lugar.id", 0l) < 1) {
                        openQr();
                    } else {
                        openMain();
                    }
                    return;
                } else {
                    checkPermissions();
                }
            }
            // Reached only after checkPermissions: when it showed no dialog, the flow routes on here.
            if (!permissionManager.getDialogShowing() && permissionManager.shouldShowPermissionDialog()) {
                if (PreferenceUtils.getLong("lugar.id", 0l) < 1) {
                    openQr();
                } else {
                    openMain();
                    return;
                }
            }
        } else {
            // Without storage, or with an explicit code, the requested id is used as is.
            startSync(requestedId);
        }
    }

    private void syncFromDevice() {
        startSync(StorageUtils.readConfigInt());
    }

    private void openQr() {
        // qrLaunched makes sure the QR screen starts at most once. When no QR code is needed, the
        // flow restarts instead of finishing; without storage the flow asks for no permission, so
        // the QR screen opens.
        if ((permissionManager.shouldShowPermissionDialog() || !StorageUtils.instance.isExternalStorageAvailable()) && !qrLaunched) {
            qrLaunched = true;
            startActivity(ActivityQR.createIntent(this));
        } else if(!qrLaunched) {
            startFlow();
            return;
        }
        finish();
    }

    /**
     * Does nothing while a dialog is open or when the request was handled and needs no exit
     * prompt; otherwise marks the request handled before showing anything.
     */
    private void handlePermission(final PermissionRequest request) {
        if (permissionManager.getDialogShowing() || (request.getHandled() && !request.getExitPromptNeeded())) {
            return;
        }
        request.setHandled(true);
        // While the system can still prompt, an explanation dialog is shown. Once it no longer does
        // (denied for good), the rationale is shown with a link to settings instead.
        if (!permissionManager.canAskPermission(request)) {
            permissionManager.setDialogShowing(true);
            permissionManager.markFirstRun(request);
            AlertDialog.Builder alertDialogBuilder = DialogUtils.createDialogBuilder(this, request.getTitleRes(), request.getMessageRes(), true);
            alertDialogBuilder
                    .setPositiveButton(R.string.permission_dialog_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Accepting hands over to the system permission prompt; the answer
                            // comes back in onRequestPermissionsResult.
                            requestRuntimePermission(request);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            // Cancelling a permission that needs an exit prompt opens the exit
                            // dialog with request code 5.
                            if (request.getExitPromptNeeded()) {
                                startActivityForResult(ActivityDialogSalir.createIntentWithMessage(ActivitySplash.this, R.string.exit_prompt_permissions), 5);
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();

        } else if (request.getExitPromptNeeded()) {
            permissionManager.setDialogShowing(true);
            showPermissionDenied(request);
        }
    }

    /**
     * Marks the request handled if the system can no longer ask. The request is sent only on
     * Marshmallow and later, using the request's own code so onRequestPermissionsResult can find
     * it again.
     */
    private void requestRuntimePermission(PermissionRequest request) {
        if (!permissionManager.canAskPermission(request))
            request.setHandled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{request.getPermission()}, request.getRequestCode());
        }
    }

    @Override
    public void onAllTasksDone() {
        proceed(false);
    }
}

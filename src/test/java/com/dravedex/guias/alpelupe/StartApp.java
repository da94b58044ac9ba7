package com.dravedex.guias.alpelupe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.dravedex.guias.murciaenfamilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README "Start"), not a test: surefire leaves it out unless asked for by name.
 * Starts the app as its host does, under Robolectric: the launcher activity of the manifest, with the
 * guide server's stand-in running and the guide.server setting pointing at it, on a device with
 * storage. It goes as a user does (accepts the storage permission, presses the general-app button on
 * the code screen) and saves a screenshot of each screen shown to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Relative to the working directory of the run.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Numbers the screenshots in the order taken.
     */
    private int shots = 0;

    @Test
    public void start() throws IOException {
        // Before any activity, so the guide.server setting is in place when the app first reads
        // it.
        TestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        SCREENS.mkdirs();

        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The explanation dialog the splash shows. It must be the latest dialog at this point.
        Dialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        shot("splash-permission", splash, explanation);
        ((android.app.AlertDialog) explanation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request can come only after looper work, so it is waited for.
        TestSupport.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // the system's permission dialog: the user allows it
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Robolectric shows no system dialog. The grant and its result are given by hand, with one
        // GRANTED entry, so this assumes a single permission is requested.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Started by the splash once the permission result arrives.
        Activity qr = open(next(splash));
        shot("code", qr, null);
        qr.findViewById(R.id.bAppGeneral).performClick();

        Activity main = open(next(qr));
        shot("main", main, null);
        System.out.println("Screens saved in " + SCREENS.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The condition holds at once, so this only idles the main looper before returning.
            TestSupport.waitFor(() -> true);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen of the app that the activity starts. */
    private static Intent next(Activity activity) {
        Intent[] next = {null};
        TestSupport.waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null) next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Draws the activity, and the dialog over it if one shows, to target/screens/NN-name.png. */
    private void shot(String name, Activity activity, Dialog dialog) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The window size from the qualifiers: 360x640 dp at xhdpi (2x) gives 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Dims the screen beneath with black at alpha 0x99, about 60%.
            canvas.drawColor(0x99000000);
            // Centres the dialog over the screen.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // Gives 01-splash-permission.png, 02-code.png, 03-main.png.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}

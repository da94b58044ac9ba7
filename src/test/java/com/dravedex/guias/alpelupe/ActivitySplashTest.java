/*
 * Checks the start-up permission flow of ActivitySplash: the explanation dialog, the runtime
 * storage request with request code 104, and where the app goes after each answer. answer() plays
 * the whole exchange. It pauses the activity while the system dialog would cover it, delivers the
 * result and resumes. A grant leads to the code screen, or to the main screen once a guide is
 * stored. A denial leads to the settings dialog or straight to the exit prompt, depending on
 * whether the system may still ask.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dravedex.guias.murciaenfamilia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void mounted() {
        // Every test starts with mounted storage; the no-storage test overrides this before it
        // builds the splash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the splash, checks the explanation dialog, accepts it and answers the runtime request. */
    private static ActivitySplash answer(int result, boolean rationale) {
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivitySplash splash = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.permission_read_external_storage_title), shadowOf(dialog).getTitle().toString());
        assertEquals(splash.getString(R.string.permission_read_external_storage_txt), shadowOf(dialog).getMessage().toString());
        // Accepting the explanation is what makes the splash request the permission. Idling the
        // main looper runs the work the click posted before the request is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(104, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // the system's permission dialog covers the splash while the user answers
        controller.pause();
        // The grant is recorded before the callback so a later permission check agrees with the
        // answer. The rationale flag tells the splash whether the system would still ask.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(splash.getApplication()).grantPermissions(STORAGE);
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
        // The result is delivered by hand with the same request code and permission array that the
        // splash sent.
        splash.onRequestPermissionsResult(104, request.requestedPermissions, new int[]{result});
        controller.resume();
        return splash;
    }

    /** The screens of the app that the activity started (the permission request left out). */
    private static List<String> screens(ActivitySplash splash) {
        List<String> screens = new ArrayList<>();
        // getNextStartedActivity pops the started intents in order until none is left. Intents
        // without a component are skipped, which leaves out the permission request as the comment
        // above says.
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null) screens.add(intent.getComponent().getClassName());
        return screens;
    }

    @Test
    public void grantedOpensTheCodeScreenWithoutAGuide() {
        ActivitySplash splash = answer(PackageManager.PERMISSION_GRANTED, false);
        assertEquals(Collections.singletonList(ActivityQR.class.getName()), screens(splash));
    }

    @Test
    public void withoutStorageTheCodeScreenOpensAtOnce() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the splash opens only the code screen, and no permission answer is
        // given in this test.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(Collections.singletonList(ActivityQR.class.getName()), screens(splash));
    }

    @Test
    public void grantedOpensTheMainScreenWithAStoredGuide() throws Exception {
        // A stored guide is what sends a granted start to the main screen instead of the code
        // screen.
        TestSupport.syncGuide(3556);
        // Denying the permission after the sync puts the splash back in the state where it must
        // ask, so answer() finds its explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        ActivitySplash splash = answer(PackageManager.PERMISSION_GRANTED, false);
        assertEquals(Collections.singletonList(ActivityMain.class.getName()), screens(splash));
    }

    /** Denied for good: the settings dialog, then the exit prompt; the next start shows the settings dialog at once. */
    @Test
    public void deniedShowsTheSettingsDialogThenTheExitPrompt() {
        ActivitySplash splash = answer(PackageManager.PERMISSION_DENIED, false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.permission_read_external_never_popup), shadowOf(settings).getMessage().toString());
        // The negative button declines the settings and leads to the exit prompt. That prompt is
        // started for a result with request code 5 and shows the exit_prompt_permissions text.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult exit = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(5, exit.requestCode);
        ActivityDialogSalir prompt = Robolectric.buildActivity(ActivityDialogSalir.class, exit.intent).setup().get();
        assertEquals(splash.getString(R.string.exit_prompt_permissions), ((TextView) prompt.findViewById(R.id.tvInfo)).getText().toString());

        ActivitySplash next = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.permission_read_external_never_popup), shadowOf(settings).getMessage().toString());
        // On the second splash, the positive button opens this app's details page in system
        // settings, addressed by a package: URI with the app's package name.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(next).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + splash.getPackageName(), intent.getDataString());
    }

    @Test
    public void deniedWhileTheSystemCanStillAskGoesStraightToTheExitPrompt() {
        ActivitySplash splash = answer(PackageManager.PERMISSION_DENIED, true);
        // no settings dialog first
        assertEquals(5, shadowOf(splash).getNextStartedActivityForResult().requestCode);
    }
}

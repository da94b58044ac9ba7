/*
 * Starts screens directly with explicit intents. The map-link dialog needs a synced guide for its
 * link and a resolvable handler for the view intent. The three downloading screens ignore back and
 * close by themselves.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** The screens that the app declares and that are started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class DirectScreensTest {

    @Test
    public void googleDialogOpensTheGuideMapLinkAndCountsItsShowings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.syncGuide(3556);
        // A browser is registered for exactly the view intent of the guide's gmapsUrl, so the
        // dialog has an activity that the intent resolves to.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(GuideInfo.getInstance().gmapsUrl));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);

        ActivityDialogGoogle dialog = Robolectric.buildActivity(ActivityDialogGoogle.class).setup().get();
        // Showing the dialog once raises alarm.google.times from 0 to 1.
        assertEquals(1, PreferenceUtils.getLong("alarm.google.times", 0));
        dialog.findViewById(R.id.tvOK).performClick();
        Intent opened = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // OK opens the guide's map search link with its coordinates and also finishes the dialog.
        assertEquals("https://www.google.com/maps/search/?api=1&query=37.9847,-1.1287", opened.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void downloadingScreensIgnoreBackAndCloseThemselves() {
        Class<?>[] screens = {ActivityDownloading01.class, ActivityDownloading02.class, ActivityDownloading03.class};
        for (Class<?> type : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) type,
                    new Intent().putExtra("progress", "3 de 10")).setup().get();
            // Back leaves each screen open. Only running the main looper for 4 seconds of fake
            // time closes it, so each screen's own timer fires within that span.
            screen.onBackPressed();
            assertFalse(screen.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }
}

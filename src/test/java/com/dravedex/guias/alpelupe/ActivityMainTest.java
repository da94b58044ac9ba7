/*
 * Drives the main screen under Robolectric with guide 3556 already synced. The tests cover the
 * title bar, the in-app web page, the switch to another guide through the code loader, and the
 * zone picker. Each test starts from a fresh ActivityMain built from the launcher intent and set
 * up. Fragment swaps in the frame are awaited with TestSupport.waitFor rather than checked at
 * once.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private ActivityMain main;

    @Before
    public void start() throws Exception {
        // Storage is reported as mounted before the sync and the activity start, so both run with
        // the same storage state in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.syncGuide(3556);
        // setup() takes the activity through create, start and resume, so the title bar views
        // exist before any test touches them.
        main = Robolectric.buildActivity(ActivityMain.class, ActivityMain.launcher.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void titleBarAndWebPage() {
        // Arguments 0, an empty title and true hide the back button and the title while the menu
        // icon stays visible, as the three asserts below check.
        main.setTitleBar(0, "", true);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rlBack).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvTitle).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivMenu).getVisibility());

        main.openUrl("https://www.example.org/fiestas", "Fiestas");
        // Waiting on the type of the frame's fragment keeps the asserts from running before the
        // WebFragment is in place.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof WebFragment);
        WebView web = main.findViewById(R.id.webView);
        assertEquals("https://www.example.org/fiestas", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown());
        assertEquals("Fiestas", title());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlBack).getVisibility());

        // Tapping back returns to HomeFragment and puts the app name back as title, so the web
        // page's title doesn't linger.
        main.findViewById(R.id.rlBack).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
        assertEquals(main.getString(R.string.app_name), title());
    }

    @Test
    public void guideSwitchLoadsTheOtherGuideAndReturnsToTheMainScreen() {
        // openAppCode doesn't switch guides by itself: it starts the code loader with the code in
        // the APP_CODE extra, and the test then runs that loader by hand.
        main.openAppCode("3557");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("3557", intent.getStringExtra("APP_CODE"));
        QrCodeActivity loader = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
        Intent[] next = {null};
        // The one-element array lets the lambda keep the intent it polled. The loader starts
        // ActivityMain only after the guide has loaded, so the test polls instead of reading once.
        TestSupport.waitFor(() -> (next[0] = shadowOf(loader).getNextStartedActivity()) != null);
        assertEquals(ActivityMain.class.getName(), next[0].getComponent().getClassName());
        // With CLEAR_TOP the relaunched main screen replaces the one already on the stack, and the
        // new guide's id 3557 is the stored lugar.id.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(3557, PreferenceUtils.getLong("lugar.id", 0));
    }

    @Test
    public void zonePickerOpensEmptyAndCloses() {
        main.openZoneSelector();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started for a result with request code 6. Its list opens empty here, so OK
        // stays disabled and Cancel just finishes the dialog.
        assertEquals(6, picker.requestCode);
        ActivityDialogZonaSel dialog = Robolectric.buildActivity(ActivityDialogZonaSel.class, picker.intent).setup().get();
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(dialog.findViewById(R.id.tvOK).isEnabled());
        dialog.findViewById(R.id.tvCancel).performClick();
        assertTrue(dialog.isFinishing());
    }
}

/*
 * Exercises the code screen, ActivityQR, against the test server that TestSupport.server() starts.
 * Typed codes and the general-app button load a guide and open the main screen. The info button
 * shows a pop-up, and the about button opens the main screen's about page. Empty, id-less and
 * unknown codes are refused. type() sets etCode and clicks goButton, and next() polls the
 * activity's next started intent because loading doesn't finish within the click.
 */
package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityQRTest {
    private ActivityQR qr;

    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.server();
        qr = Robolectric.buildActivity(ActivityQR.class, ActivityQR.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private void type(String code) {
        ((EditText) qr.findViewById(R.id.etCode)).setText(code);
        qr.findViewById(R.id.goButton).performClick();
    }

    /** Waits for the screen the code screen opens next. */
    private Intent next() {
        // A one-element array, so the polling lambda can hand the intent it found back to the
        // caller.
        Intent[] next = {null};
        TestSupport.waitFor(() -> (next[0] = shadowOf(qr).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void typedCodeAndGeneralAppButtonLoadTheGuideAndOpenTheMainScreen() throws Exception {
        type("3557");
        assertEquals(ActivityMain.class.getName(), next().getComponent().getClassName());
        assertTrue(qr.isFinishing());
        // The typed code becomes the stored guide id under lugar.id, and the code screen finishes
        // once the main screen is started.
        assertEquals(3557, PreferenceUtils.getLong("lugar.id", 0));

        // Calling start() again builds a fresh code screen over the same storage and server, so
        // the second half begins with guide 3557 already stored.
        start();
        qr.findViewById(R.id.bAppGeneral).performClick();
        assertEquals(ActivityMain.class.getName(), next().getComponent().getClassName());
        // The general-app button loads guide 3556 instead and replaces the stored id. Its data
        // holds 16 articles whose articulo number is above 0.
        assertEquals(3556, PreferenceUtils.getLong("lugar.id", 0));
        assertEquals(16, Article.getArticlesByWhere("a.articulo>0").size());
    }

    @Test
    public void infoButtonShowsTheInfoPopUp() {
        qr.findViewById(R.id.infoButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The info text is the qr_info_dialog string formatted with the dialog title string, so
        // both resources must stay in step for this check.
        assertEquals(qr.getString(R.string.qr_info_dialog, qr.getString(R.string.qr_info_dialog_title)),
                ((TextView) dialog.findViewById(R.id.infoDescription)).getText().toString());
        dialog.findViewById(R.id.closeButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutInfoIsFetchedAndShownInTheMainScreen() {
        qr.openAboutInfo();
        Intent main = next();
        // The about button loads no guide: it opens the main screen with acercade=true and leaves
        // the code screen open underneath.
        assertTrue(main.getBooleanExtra("acercade", false));
        assertFalse(qr.isFinishing());

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        // Building the main screen from that intent shows AboutFragment in the frame, with the
        // fetched description visible and the about title in the bar.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof AboutFragment);
        TextView text = activity.findViewById(R.id.tvDescripcion);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().startsWith("Esta aplicación reúne las guías de la Región de Murcia"));
        assertEquals(qr.getString(R.string.main_acercade), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void emptyAndIdlessCodesAreRefusedWithoutARequest() {
        // A blank code is dropped silently: neither a dialog nor a toast appears.
        type("  ");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // Code 0 gets the qr_error_nourl toast, and no dialog opens, so no request is made for it.
        type("0");
        assertEquals(qr.getString(R.string.qr_error_nourl), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownCodeShowsTheServerErrorAndIsNotResent() {
        type("3558");
        // The server's error arrives later than the alert itself can appear, so the wait also
        // requires a non-empty message, not just an existing alert.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("El código introducido no corresponde a ninguna guía.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After the reset, typing the same unknown code again opens no dialog at all. A different,
        // known code still loads and opens the main screen.
        ShadowDialog.reset();
        type("3558");
        assertNull(ShadowDialog.getLatestDialog());
        type("3557");
        assertEquals(ActivityMain.class.getName(), next().getComponent().getClassName());
    }
}

/*
 * Shows a fixed message screen that closes itself with a fade after 4000 ms. Back is ignored, so
 * the timer is the only thing that ends it.
 */
package com.dravedex.guias.alpelupe;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

public class ActivityDownloading01 extends BaseActivity {

    @Override
    protected void setUpViews() {
        setContentView(R.layout.activity_downloading_01);

        View v = getWindow().getDecorView();

        FontUtils.setFontOnTextView(v, R.id.tvInfo, "Anivers.otf");
        FontUtils.setFontOnTextView(v, R.id.tvSubInfo, "Anivers.otf");

        int closeDelayMillis = 4000;
        // A Handler built with no looper argument binds to the calling thread's looper, here the
        // main thread, so the delayed finish runs on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, closeDelayMillis);
    }

    /**
     * Leaving this empty and not calling super keeps back from finishing the activity before the
     * timer does.
     */
    @Override
    public void onBackPressed() {
        // back is ignored while this screen is shown
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSetup = false;
        super.onCreate(savedInstanceState);
    }
}

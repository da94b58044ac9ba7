/*
 * Shows a download message with the text passed in the "progress" extra, then closes itself with a
 * fade after 2000 ms. Back is ignored, so the timer is the only way out.
 */
package com.dravedex.guias.alpelupe;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

public class ActivityDownloading02 extends BaseActivity {

    @Override
    protected void setUpViews() {
        setContentView(R.layout.activity_downloading_02);

        View v = getWindow().getDecorView();

        FontUtils.setFontOnTextView(v, R.id.tvInfo, "Anivers.otf");

        TextView tv = FontUtils.setFontOnTextView(v, R.id.tvSubInfo, "Anivers.otf");
        // getStringExtra returns null when the caller did not supply this extra.
        String progress = getIntent().getStringExtra("progress");
        tv.setText(progress);

        int closeDelayMillis = 2000;
        // A Handler built with no looper argument binds to the calling thread's looper, so the
        // delayed finish runs on the UI thread.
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
     * Not calling super stops back from closing the screen early.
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

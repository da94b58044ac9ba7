/*
 * Asks the user whether to open the guide's map link, and counts each display in preferences.
 * onCreate bumps the stored counter on every creation. Cancel just finishes, and OK finishes and
 * then opens the map URL held by GuideInfo with a VIEW intent when some installed app can handle
 * it.
 */
package com.dravedex.guias.alpelupe;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.List;

public class ActivityDialogGoogle extends BaseActivity
        implements View.OnClickListener {

    private int vecesMostrado = 0;
    private boolean opened = false;


    private void close() {
        finish();
    }


    private void open() {
        opened = true;
        // finish only schedules the close, so the code after it still runs and launches the
        // intent.
        finish();

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GuideInfo.getInstance().gmapsUrl));
        // Querying for a handler first means startActivity is only called when one exists, which
        // avoids the exception an unresolved implicit intent throws.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(browserIntent, 0);
        if (activities.size() > 0) {
            startActivity(browserIntent);
        }
    }


    @Override
    protected void setUpViews() {
        setContentView(R.layout.activity_dialog_google);

        View v = getWindow().getDecorView();

        FontUtils.setFontOnTextView(v, R.id.tvTitle, "Anivers.otf");
        FontUtils.setFontOnTextView(v, R.id.tvInfo, "Anivers.otf");

        TextView tv = FontUtils.setFontOnTextView(v, R.id.tvCancel, "Anivers.otf");
        tv.setOnClickListener(this);

        tv = FontUtils.setFontOnTextView(v, R.id.tvOK, "Anivers.otf");
        tv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                close();
                break;

            case R.id.tvOK:
                open();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Counts how many times this dialog has been shown
        vecesMostrado = (int) PreferenceUtils.getLong("alarm.google.times", 0);
        // The counter is stored as a long and narrowed to int on read. The new value is written
        // back at once, so an activity recreated after a configuration change counts again.
        PreferenceUtils.putLong("alarm.google.times", vecesMostrado + 1);

        enableSetup = false;
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Asks the user to confirm leaving the app, showing a message chosen by the caller. The message id
 * travels through a static field set in createIntentWithMessage, not through the intent, so it
 * must be set before this activity builds its views. Cancel finishes with result code 5. OK flags
 * the exit, and the process is killed in onDestroy.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

public class ActivityDialogSalir extends BaseActivity
        implements View.OnClickListener {

    private boolean exitRequested = false;
    /**
     * Being static, this holds whichever id was set last, across all launches.
     */
    private static int messageResId;


    public static Intent createIntent(Context context) {
        return createIntentWithMessage(context, R.string.exit_prompt);
    }


    public static Intent createIntentWithMessage(Context context, int resourceId) {
        ActivityDialogSalir.messageResId = resourceId;
        return new Intent(context, ActivityDialogSalir.class);
    }


    private void exit() {
        exitRequested = true;
        finish();
    }


    @Override
    protected void setUpViews() {
        setContentView(R.layout.activity_dialog_salir);

        View v = getWindow().getDecorView();

        FontUtils.setFontOnTextView(v, R.id.tvTitle, "Anivers.otf");
        FontUtils.setFontOnTextView(v, R.id.tvInfo, "Anivers.otf");

        TextView tv = FontUtils.setFontOnTextView(v, R.id.tvCancel, "Anivers.otf");
        tv.setOnClickListener(this);

        tv = FontUtils.setFontOnTextView(v, R.id.tvOK, "Anivers.otf");
        tv.setOnClickListener(this);

        // Replaces the text of the same view styled above with the caller's message.
        TextView textView = (TextView) findViewById(R.id.tvInfo);
        textView.setText(messageResId);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                setResult(5, new Intent());
                finish();
                break;

            case R.id.tvOK:
                exit();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSetup = false;
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        if (exitRequested) {
            // Only OK sets the flag, so back or Cancel finish the dialog without ending the
            // process.
            Process.killProcess(Process.myPid());
        }
        super.onDestroy();
    }
}

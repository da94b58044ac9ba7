/*
 * Common activity base. onCreate applies the portrait lock and translucent status bar unless a
 * subclass cleared enableSetup first, then calls setUpViews and onAfterSetup in that order. The
 * toolbar home item acts as back, and title changes are copied into tvTitle once a subclass has
 * set it.
 */
package com.dravedex.guias.alpelupe;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.guias.alpelupe.util.ThemeUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Read in onCreate, so subclasses must change it before calling super.onCreate.
     */
    protected boolean enableSetup = true;

    protected ImageView imgTitle = null;
    protected TextView tvTitle = null;

    private void setTranslucentStatusBar() {
        // The translucent status flag exists from KitKat on; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }
    }

    /**
     * Inicia los elementos visuales.
     */
    protected abstract void setUpViews();

    protected void onAfterSetup() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (enableSetup) {
            ThemeUtils.lockPortraitIfOnly(this);
            setTranslucentStatusBar();
        }

        setUpViews();
        onAfterSetup();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            default:
                return super.onOptionsItemSelected(item);
            // Home behaves as a plain back press and consumes the event.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
}

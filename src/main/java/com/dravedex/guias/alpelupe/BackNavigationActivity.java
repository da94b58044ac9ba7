/*
 * Shows a back-navigation menu whose layout is chosen by the caller. It labels that menu with the
 * currently loaded place and its parent, and sends each choice to the main screen captured in
 * createIntent. createIntent stores the main screen and passes the layout id. onCreate reads that
 * id before the base setup runs, and setUpViews fills whichever rows the layout contains and wires
 * their clicks. Each choice either just closes the menu or calls into the main screen and then
 * closes it.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BackNavigationActivity extends BaseActivity {
    /**
     * Set only by createIntent; every click handler calls into it, so a screen restored without it
     * closes at once.
     */
    private static com.dravedex.guias.alpelupe.ActivityMain mainActivity;

    /**
     * Layout resource taken from the intent extra; it is 0 when the extra is missing.
     */
    private int layoutId;

    /**
     * Finds the parent in two lookups: first the category row whose article is the place, then the
     * article whose app code equals that row's parent app code. The first match wins at each step.
     * Returns null when the place is null or either lookup is empty, and that disables the rows
     * that need a parent.
     */
    private Article findParentArticle(final Article placeArticle) {
        Article parentArticle = null;

        if (placeArticle != null) {
            ArrayList<Article> articleCategories = Article.getArticlesByWhere(
                    "a.articulo=" + placeArticle.id
            );

            if (articleCategories.size() > 0) {
                Article articleCategory = articleCategories.get(0);
                ArrayList<Article> parentArticles = Article.getArticlesByWhere(
                        "a.codigo_app=" + articleCategory.parentAppCode
                );

                if (parentArticles.size() > 0) {
                    parentArticle = parentArticles.get(0);
                }
            }
        }
        return parentArticle;
    }

    private void onCloseClicked(final View v) {
        finish();
    }

    /**
     * Resets the map article id that MarkerDialogActivity writes on destroy, then opens the
     * category from AppUtils.getCategoryId in the main screen.
     */
    private void onAppClicked(final View v) {
        PreferenceUtils.putLong(
                "APP_LAST_MAP_ARTICLE_OPEN", 0L
        );

        mainActivity.openAppCode(
                AppUtils.getCategoryId()
        );

        finish();
    }

    /**
     * Closes both this menu and the main screen behind it.
     */
    private void onExitClicked(final View v) {
        finish();
        mainActivity.finish();
    }

    public static Intent createIntent(final Context context,
                                      final com.dravedex.guias.alpelupe.ActivityMain activity,
                                      final Integer layoutId
    ) {
        // The field is static, so a later call replaces the main screen seen by every open menu.
        mainActivity = activity;
        final Intent intent = new Intent(context, BackNavigationActivity.class);
        intent.putExtra("layout", layoutId);
        return intent;
    }

    @Override
    protected void setUpViews() {
        setContentView(layoutId);
        final Article placeArticle;
        getWindow().getDecorView();

        // The place id that QrCodeActivity saves under lugar.id after a successful load is matched
        // against the article app code. The value is 0 when nothing was loaded.
        final ArrayList<Article> placeArticles = Article.getArticlesByWhere(
                "a.codigo_app = " + PreferenceUtils.getLong("lugar.id", 0L)
        );

        if (placeArticles != null && placeArticles.size() > 0) {
            placeArticle = placeArticles.get(0);
        } else {
            placeArticle = null;
        }

        final Article parentArticle = findParentArticle(placeArticle);

        // Every view lookup is null-checked, so one class serves layouts that contain only some of
        // these rows.
        TextView textView = (TextView)findViewById(R.id.tvBackMunicipio);

        if (textView != null && placeArticle != null) {
            textView.setText(getString(R.string.back_to) + " " +
                    placeArticle.name
            );
        }

        textView = (TextView)findViewById(R.id.tvBackComarcaCurrent);

        if (textView != null && placeArticle != null) {
            textView.setText(getString(R.string.back_to) + " " +
                    placeArticle.name
            );
        }

        // Upper-cases the label's existing layout text, but only when a place was found.
        textView = (TextView)findViewById(R.id.tvBackComarcas);
        if (textView != null && placeArticle != null) {
            textView.setText(
                    textView.getText().toString().toUpperCase()
            );
        }

        textView = (TextView)findViewById(R.id.tvBackComarca);
        if (textView != null && parentArticle != null) {
            textView.setText(parentArticle.name);
        }

        View llComarcas = findViewById(R.id.llBackComarcas);

        if (llComarcas != null) {
            llComarcas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows categories with the current selection and a fixed one-element list.
                    // Unlike the rows below, this row needs no parent article.
                    mainActivity.showCategories(
                            AppUtils.getSelectedIds(),
                            new ArrayList<Integer>(
                                    Arrays.asList(new Integer[]{14})
                            ),
                            false
                    );

                    finish();
                }
            });
        }

        View llComarcaCurrent = findViewById(R.id.llBackComarcaCurrent);

        if (llComarcaCurrent != null) {
            llComarcaCurrent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a parent article the tap does nothing and the menu stays open.
                    if (parentArticle != null) {
                        mainActivity.showHomeOrMain(
                                Boolean.TRUE,
                                true
                        );

                        finish();
                    }
                }
            });
        }

        View llMunicipio = findViewById(R.id.llBackMunicipio);

        if (llMunicipio != null) {
            llMunicipio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (parentArticle != null) {
                        mainActivity.showHomeOrMain(
                                Boolean.TRUE,
                                true
                        );

                        finish();
                    }
                }
            });
        }

        View llComarca = findViewById(R.id.llBackComarca);

        if (llComarca != null) {
            llComarca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the remembered map article, then opens the parent's app code in the
                    // main screen.
                    if (parentArticle != null) {
                        PreferenceUtils.putLong(
                                "APP_LAST_MAP_ARTICLE_OPEN", 0L
                        );

                        mainActivity.openAppCode(
                                parentArticle.appCode
                        );

                        finish();
                    }
                }
            });
        }

        View closeButton = findViewById(R.id.closeButton);

        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                onCloseClicked(v);
            });
        }

        View llApp = findViewById(R.id.llBackApp);

        if (llApp != null) {
            llApp.setOnClickListener(v -> {
                onAppClicked(v);
            });
        }

        View llExit = findViewById(R.id.llBackExit);

        if (llExit != null) {
            llExit.setOnClickListener(v -> {
                onExitClicked(v);
            });
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Both fields must be set before super.onCreate, because that call runs setUpViews.
        // Setting enableSetup to false skips the portrait lock and the translucent status bar.
        enableSetup = false;
        layoutId = getIntent().getIntExtra("layout", 0);
        super.onCreate(savedInstanceState);
        // Restored after the process was restarted, the menu holds no main screen; it closes to it.
        if (mainActivity == null) finish();
    }
}

/*
 * Shows a map marker's article as a dialog, with its description and a list of related articles.
 * Tapping a listed article that has an app code opens QrCodeActivity with that code. onCreate
 * reads the intent's article ids and looks up the main article before super.onCreate, because the
 * base chain runs setUpViews, loadData and bindAdapter from there. The id of the dialog's article
 * is kept in a field and written to preferences only in onDestroy.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.adapter.MarkerAdapter;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;

public class MarkerDialogActivity extends RecyclerActivity implements ItemClickListener, View.OnClickListener {
    private ArrayList<Article> articleList;
    private ArrayList<Integer> articleIds;
    private Article article;
    /**
     * Stays 0 unless an article is opened. Closing resets it, so onDestroy then stores 0.
     */
    private long lastArticleId = 0L;

    private MarkerAdapter adapter;

    private void onCloseClicked(final View v) {
        lastArticleId = 0L;
        finish();
    }

    public static Intent createIntent(final Context context,
                                      final Integer articleId,
                                      final ArrayList<Integer> articleIds
    ) {
        final Intent intent = new Intent(context, MarkerDialogActivity.class);
        intent.putIntegerArrayListExtra("articulos", articleIds);
        intent.putExtra("articulo", articleId);
        return intent;
    }

    private void openArticle(final Article clickedArticle) {
        // Remembers the dialog's own article, not the clicked one (0 when the lookup found none);
        // written to preferences in onDestroy.
        lastArticleId = article != null ? article.id : 0L;

        // The clicked article's app code is passed as APP_CODE, and QrCodeActivity turns it into
        // the id of its load URL.
        final Intent intent = new Intent(this, QrCodeActivity.class);
        intent.putExtra("APP_CODE", clickedArticle.appCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void setUpViews() {
        // The layout must be in place before super.setUpViews looks up the recycler view.
        setContentView(R.layout.activity_dialog_marker);
        super.setUpViews();
        final TextView textViewDescription = FontUtils.setFontOnTextView(
                getWindow().getDecorView(),
                R.id.tvDescription,
                "Anivers.otf"
        );

        findViewById(R.id.closeButton).setOnClickListener(v -> {
            onCloseClicked(v);
        });

        if (article != null) {
            textViewDescription.setText(
                    TextUtils.isEmpty(article.description) ? ""
                            : Html.fromHtml(article.description)
            );
        }
    }

    @Override
    protected void loadData() {
        articleList = new ArrayList<Article>();
        // The dialog's own article heads the list, followed by the related ones.
        articleList.add(0, article);

        // The leading 0 keeps the IN list non-empty. For ids [5, 7] the loop builds 0,5,7, and
        // cutting the trailing comma leaves 0,5,7. With no ids the result is just 0.
        String commaSeparatedIds = "0,";

        for (Integer id : articleIds) {
            commaSeparatedIds += id + ",";
        }

        commaSeparatedIds = commaSeparatedIds.substring(
                0, commaSeparatedIds.length() - 1
        );
        articleList.addAll(Article.getArticlesByWhere("a.articulo IN (" + commaSeparatedIds + ")"));
    }

    @Override
    protected void bindAdapter() {
        adapter = new MarkerAdapter(this, articleList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        if (data instanceof Article) {
            final Article clickedArticle = (Article) data;
            final String appCode = clickedArticle.appCode;

            // Articles without an app code are shown but ignore taps.
            if (appCode != null && !appCode.isEmpty()) {
                openArticle(clickedArticle);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Every view id falls to the empty default branch, so no click is handled here.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        enableSetup = false;
        // Must run before super.onCreate, whose setUpViews calls loadData with these ids and the
        // article.
        articleIds = getIntent().getIntegerArrayListExtra("articulos");

        ArrayList<Article> articles = Article.getArticlesByWhere("a.articulo = " +
                getIntent().getIntExtra("articulo", 0)
        );

        if (articles.size() > 0) {
            article = articles.get(0);
        } else {
            article = null;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Written after the base teardown, so the stored value is whatever the last open or close
        // left.
        PreferenceUtils.putLong("APP_LAST_MAP_ARTICLE_OPEN", lastArticleId);
    }
}

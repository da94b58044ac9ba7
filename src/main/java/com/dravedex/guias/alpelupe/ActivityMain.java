package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

/**
 * The main screen: a title bar over the container where the guide's sections are shown. Sections
 * are pushed on the back stack, and the one on top is refreshed whenever it comes to the front.
 */
public class ActivityMain extends BaseActivity implements View.OnClickListener {

    /**
     * Builds the Intent that opens this screen.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * The running main screen, for code that has no Context of its own (LocationTracker).
     */
    public static ActivityMain instance;

    /**
     * onActivityResult also checks request code 9000 separately, so this code must stay different
     * from it.
     */
    private static final int REQUEST_ZONE = 6;

    public static class Launcher {
        /**
         * The flag is not used: every caller passes false.
         */
        public Intent createIntent(Context context, boolean flag) {
            return new Intent(context, ActivityMain.class);
        }
    }

    @Override
    protected void setUpViews() {
        // Set before the root section is added with commitNow, which runs that section's lifecycle
        // at once.
        instance = this;
        // The tracker is built anew for this screen's guide and context on its first use
        LocationTracker.instance = null;
        // The same title bar and container as the article screen
        setContentView(R.layout.activity_articulo);
        // Must come after setContentView, because it looks up tvTitle in the layout just set.
        tvTitle = FontUtils.setFontOnTextView(getWindow().getDecorView(), R.id.tvTitle, "Anivers.otf");
        findViewById(R.id.rlBack).setOnClickListener(this);
        // Every push or pop puts another section in front, and that section applies its own title
        // bar state.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshShownFragment();
            }
        });

        // The root section, under all others: the guide's home, or the about screen alone
        Fragment root = getIntent().getBooleanExtra("acercade", false) ? AboutFragment.newInstance() : HomeFragment.newInstance();
        // commitNow adds the root at once, so the refresh in onPostCreate finds it. The root is
        // not on the back stack, so popping every entry never removes it.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, root).commitNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // super puts the activity's title in the title bar (onTitleChanged); the shown section's goes over it
        super.onPostCreate(savedInstanceState);
        refreshShownFragment();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Sections are added over one another, not replaced, so the fragment found for the container
     * is the one added last: the one in front.
     */
    private void refreshShownFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }

    /**
     * Shows a section over the current one; back returns to it.
     */
    private void showFragment(Fragment fragment, String tag) {
        // add keeps the section below alive under the new one. The commit runs later, and the back
        // stack listener refreshes the new section when it does.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment).addToBackStack(tag).commit();
    }

    /**
     * An icon above 0 shows the back control with it; an empty title is hidden.
     */
    public void setTitleBar(int iconRes, String title, boolean showMenu) {
        // INVISIBLE rather than GONE keeps each control's space, so the title does not shift.
        findViewById(R.id.rlBack).setVisibility(iconRes > 0 ? View.VISIBLE : View.INVISIBLE);
        if (iconRes > 0) {
            ((ImageView) findViewById(R.id.ivBack)).setImageResource(iconRes);
        }
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.INVISIBLE : View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            // Titles may carry HTML markup or entities.
            tvTitle.setText(Html.fromHtml(title));
        }
        findViewById(R.id.ivMenu).setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A PDF opens in an outside viewer, any other page in the in-app web page.
     */
    public void openUrl(String url, String title) {
        // url must not be null. Case is ignored, so "Guia.PDF" also opens outside, but "x.pdf?v=2"
        // ends in "2" and goes to the web page.
        if (url.toLowerCase().endsWith(".pdf")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            showFragment(WebFragment.newInstanceWithTitle(url, title), "FramentWebview");
        }
    }

    public void clearBackStack() {
        // Pops every back stack entry. The root section was never put on the stack, so it stays.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Switches to the guide with this code.
     */
    public void openAppCode(String appCode) {
        Intent intent = new Intent(this, QrCodeActivity.class);
        intent.putExtra("APP_CODE", appCode);
        startActivity(intent);
    }

    /**
     * Brings the title bar's icons up to date with the section in front.
     */
    public void updateMenuIcon() {
        refreshShownFragment();
    }

    public void showExplore() {
        showFragment(ExploraFragment.Companion.newInstance(), "FragmentExplora");
    }

    public void showFavorites() {
        showFragment(ArticleListFragment.Factory.newInstance(0, null, getString(R.string.home_favoritos), true, 0), "FragmentArticulos");
    }

    public void showNosotros() {
        showFragment(NosotrosFragment.newInstance(), "FragmentNosotros");
    }

    /**
     * The places of a category (the first of categoryIds) in tabs by its child categories; with
     * all, those of every category. The guide's featured categories (selectedIds) are not needed.
     */
    public void showCategories(List<Integer> selectedIds, ArrayList<Integer> categoryIds, boolean all) {
        // With all false, categoryIds must hold at least one id, or get(0) throws. 0 stands for
        // every category.
        long categoryId = all ? 0 : categoryIds.get(0);
        // When no stored category has this id, the title is the one for the all tab.
        Category category = Category.findFirst("categoria=" + categoryId);
        String name = category != null ? category.name : getString(R.string.tab_all);
        showFragment(ArticleListFragment.Factory.newInstance(categoryId, null, name, false, 0), "FragmentArticulos");
    }

    /**
     * The guide map with all its places.
     */
    public void showMapFragment() {
        showFragment(MapFragment.newInstance(0, false, null, false, null, null, true, false, false, false), "FragmentMapa");
    }

    /**
     * The guide map limited to some places (articleIds), filtered by tags (tagIds) as a full
     * filter, with the guide's featured categories selected.
     */
    public void showMapFragment(List<Integer> selectedIds, ArrayList<Integer> tagIds, ArrayList<Integer> articleIds,
                                boolean showFullFilters, boolean showHeaderFilter, boolean openSearchList,
                                boolean allCategoryFilterSelected) {
        // Copied because newInstance takes an ArrayList, and selectedIds may be any List.
        showFragment(MapFragment.newInstance(0, false, new ArrayList<>(selectedIds), showFullFilters, tagIds, articleIds,
                showHeaderFilter, openSearchList, allCategoryFilterSelected, false), "FragmentMapa");
    }

    /**
     * Back to the guide's home, the root section: with clearBackStack the sections over it close.
     */
    public void showHomeOrMain(Boolean home, boolean clearBackStack) {
        // home is a Boolean, so a null value throws when unboxed here. With either flag false, the
        // call does nothing.
        if (home && clearBackStack) {
            clearBackStack();
        }
    }

    /**
     * The map of the places that have their own guide app.
     */
    public void showMapApps() {
        showFragment(com.dravedex.guias.alpelupe.map.MapFragment.newInstance(), "FragmentMapaApps");
    }

    public void openZoneSelector() {
        startActivityForResult(ActivityDialogZonaSel.createIntent(this), REQUEST_ZONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The zone picker answers OK without a code when no zone was chosen
        if (requestCode == REQUEST_ZONE && resultCode == RESULT_OK && data != null && data.hasExtra("APP_CODE")) {
            openAppCode(data.getStringExtra("APP_CODE"));
        }
        // The filter menu opens its dialog through the activity; the answer goes to the section in front
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (requestCode == 9000 && shown != null) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The section in front may take the back press itself (the map closes its route bar)
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (shown instanceof BaseFragment && ((BaseFragment) shown).isToolbarEnabled()) {
            return;
        }
        // At the home screen, back opens the back menu: other guides, the app's start, or exit
        if (shown instanceof HomeFragment) {
            startActivity(BackNavigationActivity.createIntent(this, this, R.layout.activity_back_navigation));
            return;
        }
        // Pops the section in front. With nothing over the root (for example, the about screen
        // alone), the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The sections ask through the activity, so the answer goes to the one in front
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (shown != null) {
            shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlBack) {
            // Goes through onBackPressed, so the back control follows the same rules as the
            // device's back button.
            onBackPressed();
        }
    }
}

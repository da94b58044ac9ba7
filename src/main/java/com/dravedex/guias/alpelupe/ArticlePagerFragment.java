/*
 * Shows a list of articles as swipeable pages, one ArticleFragment per article, and keeps the
 * activity title in step with the visible page. The list travels in the fragment's arguments as
 * JSON: newInstance writes it and onCreate parses it back. The inherited onCreateView then
 * inflates the layout and calls initContent, which builds the pager. Both page selection and
 * refresh set the title through onPageSelected.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.List;

public class ArticlePagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, Refreshable {
    private ArrayList<Article> articles;
    private int initialPosition = 0;
    private String categoryName;

    /**
     * Use this instead of the constructor, because onCreate reads these three argument keys and a
     * fragment built without them has no list to page through.
     */
    public static Fragment newInstance(List<Article> articles, int initialPosition, String categoryName) {
        Fragment f = new ArticlePagerFragment();
        Bundle b = new Bundle();
        b.putString("items", new Gson().toJson(articles));
        b.putInt("positionIni", initialPosition);
        b.putString("categoriaNombre", categoryName);
        f.setArguments(b);
        return f;
    }

    private void setupPager() {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
        // Keeps three pages on each side of the current one alive, so nearby articles are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), activity));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(initialPosition);
        // Called by hand because ViewPager reports no page change when the requested item is
        // already current, as with an initial position of 0. Without this call the title would
        // stay unset.
        onPageSelected(initialPosition);
    }

    @Override
    protected void initContent() {
        setupPager();
    }

    @Override public void refresh() {
        // onPageSelected sets the activity title first, and the next line copies that title into
        // the bar, so the two calls must stay in this order.
        onPageSelected(((ViewPager) rootView.findViewById(R.id.viewPager)).getCurrentItem());
        mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, getActivity().getTitle().toString(), true);
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    @Override public void onPageSelected(int position) {
        Article article = articles.get(position);
        Category category = Category.findFirst("categoria="+article.categoryId);
        // The title is the category name when a category matching the article's categoryId is
        // found; otherwise the article's own name is used.
        String title = category != null ? category.name : article.name;
        getActivity().setTitle(title);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Adapter class to display articles
     */
    class PagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new ArticleFragment for the article at that index, and getCount
            // reads the same list, so pages and articles line up.
            return ArticleFragment.newInstance(articles.get(position));
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articles = new Gson().fromJson(getArguments().getString("items", ""), new TypeToken<List<Article>>(){}.getType());
        initialPosition = getArguments().getInt("positionIni", 0);
        categoryName = getArguments().getString("categoriaNombre");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutResId = R.layout.fragment_articulo_pager;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}

/*
 * Builds one pager tab per category under a parent, each page an ArticulosLiteFragment for that
 * category. The constructor turns the search text into an SQL condition, loads the categories once
 * with it and the favorites flag, and keeps both so every page receives the same filter through
 * its arguments.
 */
package com.dravedex.guias.alpelupe.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravedex.guias.alpelupe.ArticulosLiteFragment;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.Category;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Category> categories;
    private String searchFilter;
    private boolean favoritesOnly;

    public CategoryPagerAdapter(FragmentManager fm, long parentId, String search, boolean favorites) {
        super(fm);
        // This local hides the field until the assignment below. A null or empty search leaves it
        // empty. SQL reads a doubled single quote as one quote inside a string literal, so for
        // O'Brien the condition becomes (a.nombre like '%O''Brien%' OR ...).
        String searchFilter = "";
        if (search != null && search.length() > 0) {
            search = search.replace("\'", "\'\'");
            searchFilter = "(a.nombre like '%" + search + "%' OR a.descripcion2 like '%" + search + "%' OR c.nombre like '%" + search + "%')";
        }
        categories = Article.getCategories(parentId, favorites, searchFilter);
        this.favoritesOnly = favorites;
        this.searchFilter = searchFilter;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ArticulosLiteFragment();
        long categoryId = categories.get(position).id;
        String categoryName = categories.get(position).name;
        Bundle args = new Bundle();
        args.putLong("categoria", categoryId);
        args.putString("search", this.searchFilter);
        args.putBoolean("favoritos", this.favoritesOnly);
        args.putString("categoriaNombre", categoryName);
        fragment.setArguments(args);
        return fragment;
    }
}

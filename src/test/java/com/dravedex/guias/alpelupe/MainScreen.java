package com.dravedex.guias.alpelupe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravedex.guias.alpelupe.adapter.ArticleAdapter;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The main screen of a stored guide, driven as a user does, for the tests of its sections. */
final class MainScreen {
    final ActivityController<ActivityMain> controller;
    final ActivityMain activity;

    /** Stores the guide, then opens the main screen (location granted; images fetched unless downloads). */
    MainScreen(long guideId, boolean downloads) throws IOException {
        TestSupport.syncGuide(guideId);
        shadowOf((Application) MyApplication.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!downloads) PreferenceUtils.putBoolean("download.images", false);
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown() {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Taps a view of the screen and returns the section then in front. */
    <T extends Fragment> T tap(View view) {
        view.performClick();
        idle();
        return shown();
    }

    <T extends Fragment> T tap(int id) {
        return tap(view(id));
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    String title() {
        return text(R.id.tvTitle);
    }

    /** The place in front in the detail pager. */
    View detail() {
        Fragment pager = shown();
        int page = ((ViewPager) pager.getView().findViewById(R.id.viewPager)).getCurrentItem();
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
    }

    /** Whether the view shows the image that the loader fetched from this address. */
    static boolean shows(ImageView view, String url) {
        return view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    String text(int id) {
        return text(view(id));
    }

    static List<String> tabs(Fragment list) {
        TabLayout tabs = list.getView().findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /** The page of a list's tab (the list opens on tab 1, "Todos"). */
    static Fragment page(Fragment list, int tab) {
        ((ViewPager) list.getView().findViewById(R.id.pager)).setCurrentItem(tab);
        idle();
        return list.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    static RecyclerView grid(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /** The names of a page's places, in the order shown. */
    static List<String> places(Fragment page) {
        ArticleAdapter adapter = (ArticleAdapter) grid(page).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getArticle(i).name);
        return names;
    }
}

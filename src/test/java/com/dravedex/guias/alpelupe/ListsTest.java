package com.dravedex.guias.alpelupe;

import static com.dravedex.guias.alpelupe.MainScreen.grid;
import static com.dravedex.guias.alpelupe.MainScreen.page;
import static com.dravedex.guias.alpelupe.MainScreen.places;
import static com.dravedex.guias.alpelupe.MainScreen.tabs;
import static com.dravedex.guias.alpelupe.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.murciaenfamilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Explore, the place lists by category with their tabs and sort menu, and the favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ListsTest {

    /**
     * Searches only the rows laid out as children, not the whole adapter, and fails with the
     * missing name when none matches.
     */
    private static View item(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (text(grid.getChildAt(i), R.id.tvTitle).equals(name)) return grid.getChildAt(i);
        throw new AssertionError(name);
    }

    /** Opens tab 0's sort menu, picks an entry, and returns the titles of the entries that could be picked. */
    private static List<String> sortBy(Fragment list, int entry) {
        // Tab 0's view is the first child of the tab layout's first child, the strip that holds
        // the tab views.
        View tab0 = ((ViewGroup) ((ViewGroup) list.getView().findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A touch-down at (1, 1) alone opens the menu; no up event is sent.
        tab0.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The menu is the latest popup Robolectric recorded for the application; its content is a
        // ListView whose items are MenuItems.
        ListView menu = (ListView) shadowOf((Application) MyApplication.context).getLatestPopupWindow().getContentView();
        List<String> enabled = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
            // Only enabled entries are collected, so the currently active order is missing from
            // the result. For example, after alphabetical order is picked, the next call lists
            // "Orden predeterminado" and not "Orden alfabético".
            if (item.isEnabled()) enabled.add(item.getTitle().toString());
        }
        // Positions count from 0: in these tests 1 sorts alphabetically, 2 near the guide and 3
        // near the user.
        menu.performItemClick(null, entry, 0);
        MainScreen.idle();
        return enabled;
    }

    @Test
    public void exploreShowsSlidesAndCategoriesThatOpenTheirListsAndTheMap() throws Exception {
        MainScreen main = new MainScreen(3556, false);
        ExploraFragment explore = main.tap(R.id.bExplora);
        assertEquals("Explora", main.title());
        ViewPager slides = explore.getView().findViewById(R.id.viewPager);
        assertEquals(3, slides.getAdapter().getCount());
        // Of three slides, the pager starts on the middle one.
        assertEquals(1, slides.getCurrentItem());
        RecyclerView grid = grid(explore);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) categories.add(text(grid.getChildAt(i), R.id.tvTitle));
        assertEquals(Arrays.asList("Naturaleza", "Cultura", "Alojamientos", "Municipios", "Comarcas"), categories);
        // The second category row, Cultura, shows its count of places as subtitle.
        assertEquals("4 monumentos y museos", text(grid.getChildAt(1), R.id.tvSubtitle));

        assertTrue(main.tap(explore.getView().findViewById(R.id.ivMap)) instanceof MapFragment);
        main.back();
        Fragment list = main.tap(grid(explore).getChildAt(1));
        assertTrue(list instanceof ArticleListFragment);
        assertEquals("Cultura", main.title());
        assertEquals(Arrays.asList("  ", "Todos", "Monumentos", "Museos"), tabs(list));
    }

    @Test
    public void listShowsPlacesThatTheMenuSortsAndOpensTheirDetail() throws Exception {
        MainScreen main = new MainScreen(3556, false);
        Fragment list = main.tap(grid(main.tap(R.id.bExplora)).getChildAt(1));
        Fragment all = page(list, 1);
        View teatro = item(grid(all), "Teatro Romano de Cartagena");
        assertEquals("museos", text(teatro, R.id.tvCategoria));
        assertEquals("10% de descuento en la entrada general", text(teatro, R.id.tvDiscount));
        assertEquals(View.VISIBLE, teatro.findViewById(R.id.tvDiscount).getVisibility());
        assertEquals(View.GONE, item(grid(all), "Catedral de Santa María").findViewById(R.id.tvDiscount).getVisibility());
        // In the default order no distance is shown.
        assertEquals(View.GONE, teatro.findViewById(R.id.distance).getVisibility());
        TestSupport.waitFor(() -> MainScreen.shows((ImageView) teatro.findViewById(R.id.iv), new ArticleImage("1002-1.png").getArticleUrl()));

        assertEquals(Arrays.asList("Orden alfabético", "Cerca de Murcia en Familia", "Cerca de mí"), sortBy(list, 1));
        assertEquals(Arrays.asList("Castillo de Lorca", "Catedral de Santa María", "Santuario de la Vera Cruz",
                "Teatro Romano de Cartagena"), places(all));
        // After the lifecycle round trip the menu still lacks "Orden alfabético", so the chosen
        // order survives it.
        main.controller.pause().stop().start().resume(); // the user leaves the app and comes back
        assertEquals(Arrays.asList("Orden predeterminado", "Cerca de Murcia en Familia", "Cerca de mí"), sortBy(list, 2));
        assertEquals(Arrays.asList("Catedral de Santa María", "Teatro Romano de Cartagena", "Castillo de Lorca",
                "Santuario de la Vera Cruz"), places(all));
        // Near-guide order shows the distance to the guide's point in kilometres with one decimal.
        assertEquals("0.1 Km", text(item(grid(all), "Catedral de Santa María"), R.id.distance));

        sortBy(list, 3);
        // The simulated fix in Lorca puts Lorca's two places first.
        shadowOf(main.activity.getSystemService(LocationManager.class)).simulateLocation(inLorca());
        MainScreen.idle();
        assertEquals(Arrays.asList("Castillo de Lorca", "Santuario de la Vera Cruz", "Catedral de Santa María",
                "Teatro Romano de Cartagena"), places(all));

        // Tapping the first row opens the detail pager on that place.
        assertTrue(main.tap(grid(all).getChildAt(0)) instanceof ArticlePagerFragment);
        assertEquals("Castillo de Lorca", text(main.detail(), R.id.tvNombre));
    }

    @Test
    public void nearTheGuideMeasuresFromTheGuideShownAfterASwitch() throws Exception {
        MainScreen first = new MainScreen(3556, false);
        // Sorting guide 3556's list near its guide leaves that choice behind before the switch.
        sortBy(first.tap(grid(first.tap(R.id.bExplora)).getChildAt(1)), 2);
        // The back menu's other guide: downloaded, then its own main screen
        MainScreen main = new MainScreen(3557, false);
        Fragment list = main.tap(item(grid(main.tap(R.id.bExplora)), "Municipios"));
        sortBy(list, 2);
        // "0.0 Km" for Caravaca shows the distance is measured from guide 3557's point, not from
        // the first guide's.
        assertEquals("0.0 Km", text(item(grid(page(list, 1)), "Caravaca de la Cruz"), R.id.distance));
    }

    @Test
    public void favouritesFollowTheHeartInThePlacesDetail() throws Exception {
        MainScreen main = new MainScreen(3556, false);
        Fragment favourites = main.tap(R.id.bFavoritos);
        assertEquals("Favoritos", main.title());
        assertEquals(Arrays.asList("  ", "Todos"), tabs(favourites));
        // With no favourites the empty-list notice is shown.
        assertEquals(View.VISIBLE, page(favourites, 1).getView().findViewById(R.id.llNoItems).getVisibility());
        main.back();

        RecyclerView municipalities = grid(page(main.tap(R.id.bMunicipios), 1));
        String name = text(municipalities.getChildAt(0), R.id.tvTitle);
        main.tap(municipalities.getChildAt(0));
        main.tap(main.detail().findViewById(R.id.bFavorito));
        main.back();
        // Two backs: from the detail to the list, then from the list to home.
        main.back();

        Fragment all = page(main.tap(R.id.bFavoritos), 1);
        assertEquals(Collections.singletonList(name), places(all));
        assertEquals(View.GONE, all.getView().findViewById(R.id.llNoItems).getVisibility());
        main.tap(grid(all).getChildAt(0));
        main.tap(main.detail().findViewById(R.id.bFavorito));
        main.back();
        // The same page fragment, left open behind the detail, no longer lists the place once its
        // heart is cleared.
        assertEquals(Collections.emptyList(), places(all));
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.llNoItems).getVisibility());

        // A quick second tap on a heart whose row is going away is ignored
        Article.getArticlesByWhere("a.articulo=1002").get(0).toggleFavorite(null, null, null);
        MainScreen.idle();
        View heart = grid(all).getChildAt(0).findViewById(R.id.ibFavorito);
        heart.performClick();
        heart.performClick();
        MainScreen.idle();
        assertEquals(Collections.emptyList(), places(all));
    }

    @Test
    public void homeListsMunicipalitiesRegionsAndEveryPlace() throws Exception {
        MainScreen main = new MainScreen(3556, false);
        Fragment list = main.tap(R.id.bMunicipios);
        assertEquals("Municipios", main.title());
        assertEquals(Arrays.asList("  ", "Todos", "Litoral", "Interior"), tabs(list));
        assertEquals(new HashSet<>(Arrays.asList("Cartagena", "Lorca", "Caravaca de la Cruz", "Moratalla")), new HashSet<>(places(page(list, 1))));
        assertEquals(Collections.singletonList("Cartagena"), places(page(list, 2)));
        main.back();

        list = main.tap(R.id.bComarcas);
        assertEquals("Comarcas", main.title());
        assertEquals(Arrays.asList("  ", "Todos", "Comarcas del interior", "Comarcas del litoral"), tabs(list));
        assertEquals(new HashSet<>(Arrays.asList("Comarca del Noroeste", "Campo de Cartagena")), new HashSet<>(places(page(list, 1))));
        main.back();

        list = main.tap(R.id.bCampings);
        assertEquals("Todos", main.title());
        assertEquals(14, tabs(list).size());
        assertEquals(15, places(page(list, 1)).size());
    }

    private static Location inLorca() {
        // A GPS fix at the given latitude and longitude, used both through the simulated
        // LocationManager and fed straight to LocationTracker.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.68);
        fix.setLongitude(-1.70);
        return fix;
    }

    /**
     * Builds a bare Article with id 0 holding only what the comparator reads: name, order and
     * coordinates, stored as floats.
     */
    private static Article place(String name, int order, double latitude, double longitude) {
        Article article = new Article(0, name);
        article.order = order;
        article.latitude = (float) latitude;
        article.longitude = (float) longitude;
        return article;
    }

    @Test
    public void comparatorSortsByEachOrderAndTiesEqualKeys() throws Exception {
        // Opening the main screen stores guide 3556, whose point the near-guide order measures
        // from.
        new MainScreen(3556, false);
        // Near the guide's point, and its twin; far, in Lorca
        Article near = place("Zeta", 2, 37.98, -1.13), twin = place("Zeta", 2, 37.98, -1.13), far = place("Alfa", 1, 37.68, -1.70);
        // Expected sign of compare(near, far) for modes 0 to 4: mode 3 gives -1, so the place near
        // the guide's point comes first, while mode 4 gives 0 before any fix is known.
        int[] expected = {0, 1, 1, -1, 0};
        for (int mode = 0; mode <= 4; mode++) {
            ArticleComparator comparator = new ArticleComparator(mode);
            assertEquals("mode " + mode, expected[mode], Integer.signum(comparator.compare(near, far)));
            assertEquals("mode " + mode, -expected[mode], Integer.signum(comparator.compare(far, near)));
            // Twins with equal name, order and coordinates must compare as 0 in every mode, and
            // swapping the arguments must flip the sign.
            assertEquals("mode " + mode, 0, comparator.compare(near, twin));
        }
        // Feeds the Lorca fix straight to the tracker, so mode 4 now finds the far place nearer
        // and the sign turns to 1.
        LocationTracker.getInstance().onLocationChanged(inLorca());
        ArticleComparator byFix = new ArticleComparator(4);
        assertEquals(1, Integer.signum(byFix.compare(near, far)));
        assertEquals(0, byFix.compare(near, twin));
    }
}

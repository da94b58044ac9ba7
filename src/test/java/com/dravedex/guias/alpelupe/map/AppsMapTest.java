/*
 * Drives the apps map on the main screen with guide 3556 stored and fine location granted. It
 * checks the markers, the info window, opening a place's guide, the filter pop-up and dialog round
 * trip, and the search panel. Markers, the camera and info windows are read by reflection from the
 * googleMap, markers, camera and infoWindow fields. The filter helper chains the pop-up entry, the
 * started FilterDialogActivity and its ticked rows, then hands the dialog's result back to main
 * with receiveResult.
 */
package com.dravedex.guias.alpelupe.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.ActivityMain;
import com.dravedex.guias.alpelupe.QrCodeActivity;
import com.dravedex.guias.alpelupe.TestSupport;
import com.dravedex.guias.alpelupe.filter.dialog.FilterDialogActivity;
import com.dravedex.guias.alpelupe.map.item.MapPlaceItem;
import com.dravedex.guias.murciaenfamilia.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppsMapTest {
    private ActivityMain main;
    private MapFragment map;

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The guide stored, location granted, the main screen up and the apps map shown on it. */
    @Before
    public void openAppsMap() throws Exception {
        TestSupport.syncGuide(3556);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.showMapApps();
        // The map fragment appears only after the looper runs, so the test waits for it before
        // casting.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof MapFragment);
        map = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private List<Marker> markers() throws Exception {
        // Two reflective hops: the fragment's googleMap, then that map's markers list.
        return field((GoogleMap) field(map, "googleMap"), "markers");
    }

    /**
     * A sorted set, so marker order and duplicates do not affect comparisons.
     */
    private TreeSet<String> titles() throws Exception {
        TreeSet<String> titles = new TreeSet<>();
        for (Marker m : markers()) titles.add(m.getTitle());
        return titles;
    }

    /**
     * Returns the first marker with this title, or fails with the title as message.
     */
    private Marker marker(String title) throws Exception {
        for (Marker m : markers()) if (title.equals(m.getTitle())) return m;
        throw new AssertionError(title);
    }

    /**
     * The eight titles expected on the unfiltered map, in sorted order.
     */
    private static final List<String> APPS = Arrays.asList("Camping La Cala", "Caravaca de la Cruz", "Cartagena",
            "Casa Rural Los Almendros", "Comarca del Noroeste", "Hotel Rural Sierra de Moratalla", "Lorca", "Moratalla");

    @Test
    public void appsMapShowsPlacesWithAppsAndOpensTheirGuide() throws Exception {
        assertEquals(new TreeSet<>(APPS), titles());

        Marker hotel = marker("Hotel Rural Sierra de Moratalla");
        // Returning false leaves the Maps SDK's default handling on, and the info window is then
        // shown explicitly.
        assertFalse(map.onMarkerClick(hotel));
        hotel.showInfoWindow();
        View info = field(hotel, "infoWindow");
        assertEquals("Hotel Rural Sierra de Moratalla", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
        // The info window shows the category and, in the first row of llTags, four tag views.
        assertEquals("hoteles", ((TextView) info.findViewById(R.id.tvCategoria)).getText().toString());
        LinearLayout tags = info.findViewById(R.id.llTags);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(4, ((LinearLayout) tags.getChildAt(0)).getChildCount());

        // Tapping the window starts QrCodeActivity with the place's code as the string extra
        // APP_CODE.
        map.onInfoWindowClick(hotel);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3562", next.getStringExtra("APP_CODE"));
    }

    /** The filter pop-up's entries, as shown when rlFiltro is tapped. */
    private PopupMenu filterMenu(List<String> titles) {
        // Records the pop-up's entry titles into the given list and returns the pop-up so a caller
        // can pick an entry.
        main.findViewById(R.id.rlFiltro).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) titles.add(popup.getMenu().getItem(i).getTitle().toString());
        return popup;
    }

    private List<String> menuTitles() {
        List<String> titles = new ArrayList<>();
        filterMenu(titles);
        return titles;
    }

    /** Picks the pop-up's entry, ticks the dialog's items at these positions and taps OK. */
    private void filter(int entry, int... ticks) {
        PopupMenu popup = filterMenu(new ArrayList<>());
        // The entry's click listener is called directly, and the activity it starts for result
        // must use request code 9000.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(entry));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9000, asked.requestCode);
        FilterDialogActivity dialog = Robolectric.buildActivity(FilterDialogActivity.class, asked.intent).setup().get();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so ticks must be
        // rows shown on the dialog.
        for (int pos : ticks) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ivCheck).performClick();
        dialog.findViewById(R.id.tvOK).performClick();
        assertTrue(dialog.isFinishing());
        // Finishing does not hand the result back on its own here, so its code and intent are
        // passed to main with receiveResult.
        shadowOf(main).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void filterDialogNarrowsTheMarkersAndClearingRestoresThem() throws Exception {
        // Entry 0 is the accommodation type filter, and entry 1 is experiences.
        assertEquals(Arrays.asList("Tipo de alojamiento", "Experiencias"), menuTitles());

        // Accommodation types 1 and 2: the hotel and the cottage
        filter(0, 0, 1);
        assertEquals(new TreeSet<>(Arrays.asList("Casa Rural Los Almendros", "Hotel Rural Sierra de Moratalla")), titles());
        // A filter's menu title gains the count of ticked items.
        assertEquals(Arrays.asList("Tipo de alojamiento 2 seleccionadas", "Experiencias"), menuTitles());

        // And parking (tag 4): the hotel only
        filter(1, 3);
        assertEquals(new TreeSet<>(Arrays.asList("Hotel Rural Sierra de Moratalla")), titles());
        // With one match left, the camera target is that marker's position.
        CameraPosition camera = field((GoogleMap) field(map, "googleMap"), "camera");
        assertEquals(marker("Hotel Rural Sierra de Moratalla").getPosition(), camera.target);
        assertEquals(Arrays.asList("Tipo de alojamiento 2 seleccionadas", "Experiencias 1 seleccionadas"), menuTitles());

        // rlBorrarFiltro brings back all eight markers and the plain menu titles.
        main.findViewById(R.id.rlBorrarFiltro).performClick();
        assertEquals(new TreeSet<>(APPS), titles());
        assertEquals(Arrays.asList("Tipo de alojamiento", "Experiencias"), menuTitles());
    }

    @Test
    public void searchPanelFiltersAndPickShowsThePlace() throws Exception {
        // The search panel lists one row per place on the map.
        main.findViewById(R.id.ivMapSearch).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlMapSearch).getVisibility());
        ListView results = main.findViewById(R.id.lvMapResults);
        assertEquals(APPS.size(), results.getAdapter().getCount());

        ((EditText) main.findViewById(R.id.etMapSearch)).setText("RURAL");
        // The text filter is asynchronous. "RURAL" matches the two rural places regardless of
        // case.
        TestSupport.waitFor(() -> results.getAdapter().getCount() == 2);
        // The order of the two results is not fixed, so the cottage's row is found by its text.
        int row = ((MapPlaceItem) results.getItemAtPosition(0)).getText().startsWith("Casa") ? 0 : 1;
        assertEquals("Casa Rural Los Almendros",
                ((TextView) results.getAdapter().getView(row, null, results).findViewById(R.id.Articulo)).getText().toString());
        // Picking a row closes the panel and opens that place's info window.
        results.performItemClick(null, row, row);

        assertEquals(View.GONE, main.findViewById(R.id.rlMapSearch).getVisibility());
        Marker cottage = marker("Casa Rural Los Almendros");
        assertTrue(cottage.isInfoWindowShown());
        View info = field(cottage, "infoWindow");
        assertEquals("Casa Rural Los Almendros", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
    }
}

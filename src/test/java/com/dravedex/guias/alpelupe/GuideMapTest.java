/*
 * Tests MapFragment pushed onto the main screen with the synced guide. It covers markers and their
 * info windows, the search list, the favourite, category and tag filters, grouped places, the map
 * type button and the location permission. The local helpers open the guide map, type a search and
 * wait for a row count, play a filter dialog through to its result, and back out of the map. The
 * Screens helpers provide the main screen, the map, marker and title lookup, private fields and
 * idling. Counts such as 16 markers, and the article and guide ids, come from the synced guide
 * data.
 */
package com.dravedex.guias.alpelupe;

import static com.dravedex.guias.alpelupe.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GuideMapTest {

    /** The guide map as the guide profile opens it: every category, the guide's marker in front. */
    static MapFragment guideMap(ActivityMain main) {
        // Tests that need the profile's map build it here, so the ten arguments stay the same in
        // every one of them. The tag test passes its own set.
        return push(main, (MapFragment) MapFragment.newInstance(0L, true, null, false, null, null, true, false, true, false));
    }

    static View view(MapFragment map, int id) {
        return map.getView().findViewById(id);
    }

    static ListView search(MapFragment map, String text, int rows) {
        ((EditText) view(map, R.id.etMapSearch)).setText(text);
        ListView list = (ListView) view(map, R.id.lvMapResults);
        // The result list fills after the text changes, not with it, so the wait is on the exact
        // expected row count.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** Runs the filter dialog the map started, taps the rows with these texts and OK, and hands the answer back. */
    @SuppressWarnings("unchecked")
    static void filter(ActivityMain main, String... texts) throws Exception {
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The dialog class is read from the started intent, so one helper serves every filter
        // dialog the map may open.
        Activity dialog = Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        idle();
        RecyclerView rows = dialog.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // A row shows its label in tvTitle or, where it has none, in tvSubtitle. A row whose
            // label is in texts gets its check tapped, so calling with no texts keeps the default
            // checks.
            TextView text = row.findViewById(row.findViewById(R.id.tvTitle) != null ? R.id.tvTitle : R.id.tvSubtitle);
            if (Arrays.asList(texts).contains(text.getText().toString())) row.findViewById(R.id.ivCheck).performClick();
        }
        dialog.findViewById(R.id.tvOK).performClick();
        // Feeding the dialog's result code and intent back through receiveResult is what lets the
        // map apply the chosen filter, and idle() runs the redraw.
        shadowOf(main).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    /** Back twice: the first back slides the marker bar out, the second closes the map. */
    static void leave(ActivityMain main) {
        main.onBackPressed();
        // Idling one second between the two backs lets the first one's slide-out run before the
        // second back closes the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onBackPressed();
        idle();
    }

    @Test
    public void markersOpenThePlaceOrItsGuide() throws Exception {
        ActivityMain main = main();
        MapFragment f = guideMap(main);
        GoogleMap map = map(f);
        // The 15 visible places with coordinates, and the guide, whose info window opens first
        assertEquals(16, titles(map).size());
        Marker guide = marker(map, "Murcia en Familia");
        assertTrue(guide.isInfoWindowShown());

        Marker theatre = marker(map, "Teatro Romano de Cartagena");
        f.onMarkerClick(theatre);
        // The marker keeps its info window view in the private infoWindow field, which is read
        // here through the Screens field helper.
        View info = field(theatre, "infoWindow");
        assertEquals("Teatro Romano de Cartagena", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("museos", ((TextView) info.findViewById(R.id.tvCategoria)).getText().toString());
        // The first child of llTags holds three tag views for this place.
        assertEquals(3, ((ViewGroup) ((ViewGroup) info.findViewById(R.id.llTags)).getChildAt(0)).getChildCount());
        // Tapping a place's info window opens its articles in ArticlePagerFragment on top of the
        // map.
        f.onInfoWindowClick(theatre);
        idle();
        assertTrue(top(main) instanceof ArticlePagerFragment);

        // A place with a guide app of its own opens that guide
        f.onInfoWindowClick(marker(map, "Hotel Rural Sierra de Moratalla"));
        assertEquals("3562", shadowOf(main).getNextStartedActivity().getStringExtra("APP_CODE"));
        // The place's article id, 1008 for the hotel, is stored in APP_LAST_MAP_ARTICLE_OPEN when
        // its guide code 3562 is started.
        assertEquals(1008, PreferenceUtils.getLong("APP_LAST_MAP_ARTICLE_OPEN", 0));
        f.onInfoWindowClick(guide);
        idle();
        assertTrue(top(main) instanceof NosotrosFragment);
    }

    @Test
    public void searchListFiltersAndFocusesTheMarker() throws Exception {
        ActivityMain main = main();
        MapFragment f = guideMap(main);
        GoogleMap map = map(f);
        view(f, R.id.ivMapSearch).performClick();
        assertEquals(View.VISIBLE, view(f, R.id.rlMapSearch).getVisibility());
        ListView list = search(f, "cartagena", 3);
        assertEquals("Cartagena", ((Article) list.getAdapter().getItem(1)).name);
        // Choosing a row closes the search panel and focuses the map on that place's marker, with
        // its info window open.
        list.performItemClick(null, 1, 1);
        assertEquals(View.GONE, view(f, R.id.rlMapSearch).getVisibility());
        assertTrue(marker(map, "Cartagena").isInfoWindowShown());
    }

    @Test
    public void favouriteAndCategoryFiltersAndGroupedPlaces() throws Exception {
        ActivityMain main = main();
        MapFragment f = guideMap(main);
        GoogleMap map = map(f);
        // Article 1001 is made a favourite first, so the favourites toggle leaves only it and the
        // guide. A second tap brings back all 16 markers.
        Article.getArticlesByWhere("a.articulo=1001").get(0).toggleFavorite(null, null, null);
        view(f, R.id.rlFavoritos).performClick();
        assertEquals(Arrays.asList("Catedral de Santa María", "Murcia en Familia"), titles(map));
        view(f, R.id.rlFavoritos).performClick();
        assertEquals(16, titles(map).size());

        view(f, R.id.rlFiltro).performClick();
        // Tapping these four rows in the category dialog leaves only the two district markers and
        // the guide's.
        filter(main, "Naturaleza", "Cultura", "Alojamientos", "Municipios");
        assertEquals(Arrays.asList("Campo de Cartagena", "Comarca del Noroeste", "Murcia en Familia"), titles(map));

        // A town of the Noroeste has no marker now: the search opens its district's group
        search(f, "moratalla", 2).performItemClick(null, 1, 1);
        // The group dialog is started for a result. For this district it lists five entries, and
        // tapping the last one starts guide 3561.
        ActivityController<MarkerDialogActivity> group = Robolectric.buildActivity(MarkerDialogActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        idle();
        assertTrue(((TextView) group.get().findViewById(R.id.tvDescription)).getText().toString().startsWith("Sierras, ríos"));
        RecyclerView rows = group.get().findViewById(R.id.recyclerView);
        assertEquals(5, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("3561", shadowOf(group.get()).getNextStartedActivity().getStringExtra("APP_CODE"));
        // APP_LAST_MAP_ARTICLE_OPEN is checked after the dialog is destroyed and holds 1013, the
        // grouped place that was opened.
        group.destroy();
        assertEquals(1013, PreferenceUtils.getLong("APP_LAST_MAP_ARTICLE_OPEN", 0));
    }

    @Test
    public void tagFilterShowsTheTaggedPlacesOfTheFlashCategories() throws Exception {
        ActivityMain main = main();
        MapFragment f = push(main, (MapFragment) MapFragment.newInstance(0L, false, null, true, null, null, true, false, false, false));
        GoogleMap map = map(f);
        // The dialog opens by itself; the tags checked by default find the hidden camping
        filter(main);
        assertEquals(Arrays.asList("Camping La Cala", "Murcia en Familia"), titles(map));

        // Clearing the filter and confirming without taps leaves only the guide's marker. The
        // stored APP_MAP_TAG_FILTER list is then empty too, so the cleared state persists.
        view(f, R.id.rlBorrarFiltro).performClick();
        filter(main);
        assertEquals(Arrays.asList("Murcia en Familia"), titles(map));
        assertEquals(0, PreferenceUtils.getIntegerList("APP_MAP_TAG_FILTER").size());
    }

    @Test
    public void mapTypeAndLocationPermission() throws Exception {
        ActivityMain main = main();
        MapFragment f = guideMap(main);
        // Opening the map requests location at once, with request code 103.
        assertEquals(103, shadowOf(main).getLastRequestedPermission().requestCode);
        GoogleMap map = map(f);
        view(f, R.id.ivMap).performClick();
        // The map type button switches the map to hybrid.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // Asked before and refused: the map offers the app's settings instead
        leave(main);
        MapFragment asked = guideMap(main);
        // Earlier intents are cleared, so the next one read is the settings intent from the
        // dialog's positive button.
        shadowOf(main).clearNextStartedActivities();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting and then delivering the result turns on the my-location layer of the second
        // map, read from the GoogleMap's myLocationEnabled field.
        main.onRequestPermissionsResult(103, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Screens.<Boolean>field(map(asked), "myLocationEnabled"));
    }
}

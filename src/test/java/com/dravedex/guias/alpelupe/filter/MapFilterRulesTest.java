/*
 * Checks two filtering paths. FilterSelection turns the picked type and experience filters into a
 * SQL where clause over the synced guide, and MapSearchAdapter filters place items by text.
 * Clauses are compared as exact strings, so id order, the leading 0 placeholder and the AND order
 * all matter.
 */
package com.dravedex.guias.alpelupe.filter;

import static org.junit.Assert.assertEquals;

import com.dravedex.guias.alpelupe.TestSupport;
import com.dravedex.guias.alpelupe.map.item.MapPlaceItem;
import com.dravedex.guias.alpelupe.map.search.MapSearchAdapter;
import com.dravedex.guias.alpelupe.model.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MapFilterRulesTest {

    @Test
    public void whereClauseJoinsSelectedFiltersAndSkipsEmptiedOnes() throws Exception {
        TestSupport.syncGuide(3556);
        // Each select call replaces the list held for that filter on the shared FilterSelection
        // instance, while the other filter's list stays.
        FilterSelection selection = FilterSelection.getInstance();
        CategoryFilter types = new CategoryFilter();
        ExperienceFilter tags = new ExperienceFilter();

        // A type that no place has still filters: only the 0 placeholder is left
        selection.select(types, Arrays.asList(99));
        // A type with no places yields "IN (0)", which matches no place, rather than dropping the
        // filter.
        assertEquals("a.articulo IN (0)", selection.buildWhereClause());
        selection.select(types, Arrays.asList(1));
        assertEquals("a.articulo IN (0,1008)", selection.buildWhereClause());

        selection.select(tags, Arrays.asList(4));
        // Type clause first, then experience clause, joined by AND.
        assertEquals("a.articulo IN (0,1008) AND a.articulo IN (0,1002,1005,1008,1010)", selection.buildWhereClause());

        // Emptied in the dialog: the filter drops out, no dangling AND
        selection.select(types, Collections.<Integer>emptyList());
        // An empty list removes that filter's clause, and with none left the clause is the empty
        // string.
        assertEquals("a.articulo IN (0,1002,1005,1008,1010)", selection.buildWhereClause());
        selection.select(tags, Collections.<Integer>emptyList());
        assertEquals("", selection.buildWhereClause());
    }

    /**
     * Collects ids into a sorted set so the adapter's row order does not matter.
     */
    private static TreeSet<Long> ids(MapSearchAdapter adapter) {
        TreeSet<Long> ids = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((MapPlaceItem) adapter.getItem(i)).getId());
        return ids;
    }

    @Test
    public void searchMatchesAnyPartOfTheNameIgnoringCaseOncePerPlace() {
        MapPlaceItem cartagena = new MapPlaceItem(1, "Cartagena");
        // The same Cartagena object is passed twice, and a count of 3 expects it listed once.
        MapSearchAdapter adapter = new MapSearchAdapter(MyApplication.context, new ArrayList<>(Arrays.asList(
                cartagena, new MapPlaceItem(2, "Campo de Cartagena"), cartagena, new MapPlaceItem(3, "Lorca"))));
        assertEquals(3, adapter.getCount());

        // Filtering runs asynchronously, so waitFor drives the main looper until the count
        // settles. "cartaG" matches both Cartagena names regardless of case.
        adapter.getFilter().filter("cartaG");
        TestSupport.waitFor(() -> adapter.getCount() == 2);
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L)), ids(adapter));

        adapter.getFilter().filter("murcia");
        TestSupport.waitFor(() -> adapter.getCount() == 0);
        // An empty query brings back every place.
        adapter.getFilter().filter("");
        TestSupport.waitFor(() -> adapter.getCount() > 0);
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L, 3L)), ids(adapter));
    }
}

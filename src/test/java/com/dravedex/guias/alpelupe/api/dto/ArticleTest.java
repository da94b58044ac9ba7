/*
 * Checks the article store under Robolectric. It covers saveAll replacing stored rows while a
 * favourited article keeps its row, and reads over the synced guide by category tree, category
 * tabs and raw where clauses. It also covers toggling a favourite and the change notifications
 * that follow. The where clauses use the query aliases a (articles) and f (favourites) as they
 * stand.
 */
package com.dravedex.guias.alpelupe.api.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dravedex.guias.alpelupe.TestSupport;
import com.dravedex.guias.alpelupe.observer.ChangeNotifier;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Builds 30 articles from JSON, with ids 1 to 30 named prefix plus id, all in category 1.
     * Every one but id 1 carries an empty descripcion2. For example, articles("old ") yields id 30
     * named "old 30".
     */
    private static List<Article> articles(String prefix) {
        List<Article> list = new ArrayList<>();
        for (int i = 1; i <= 30; i++)
            list.add(new Gson().fromJson("{\"id\":" + i + ",\"nombre\":\"" + prefix + i + "\"," + (i > 1 ? "\"descripcion2\":\"\"," : "") + "\"categoria\":1}", Article.class));
        return list;
    }

    @Test
    public void saveAllKeepsFavouritesAndBatchesOver25Rows() {
        // The first save stores the old set, and then a favourite row for article 30 goes straight
        // into the favorito table, outside Article.
        Article.saveAll(null, articles("old "));
        ContentValues favourite = new ContentValues();
        favourite.put("articulo", 30);
        DatabaseHelper.getDatabase(true).insert("favorito", null, favourite);

        // The second save has 30 rows, which is more than the 25 the test name speaks of. The
        // assertions expect 30 rows in all, article 30 still named "old 30" with its favourite,
        // and the other 29 renamed.
        Article.saveAll(null, articles("new "));

        List<Article> stored = Article.getArticlesByWhere("a.articulo>0");
        assertEquals(30, stored.size());
        assertEquals(1, Article.getArticlesByWhere("a.nombre='old 30' AND f.articulo=30").size());
        assertEquals(29, Article.getArticlesByWhere("a.nombre LIKE 'new %'").size());
    }

    @Test
    public void storedGuideReadsBackByCategoryTreeAndFavourites() throws Exception {
        TestSupport.syncGuide(3556);

        // Naturaleza (10) holds no place itself: its children 101, 102 and 103 do
        List<Long> ids = new ArrayList<>();
        // Category 10 is expected to return the places of its children in id order.
        for (Article a : Article.getArticlesByCategory(10, null)) ids.add(a.id);
        assertEquals(Arrays.asList(1005L, 1006L, 1007L), ids);
        // Only the first four tabs are checked: a -1 entry, category 11 itself, then its children
        // 111 and 112.
        List<Category> tabs = Article.getCategories(11, false, "");
        assertEquals(Arrays.asList(-1L, 11L, 111L, 112L), Arrays.asList(tabs.get(0).id, tabs.get(1).id, tabs.get(2).id, tabs.get(3).id));
        assertEquals("Teatro Romano de Cartagena", Article.getArticlesByWhere("a.articulo=1002").get(0).name);

        // Each toggle is expected to notify the shared ChangeNotifier.INSTANCE exactly once, so
        // two toggles give 2. The listener is removed afterwards so it does not stay on the shared
        // notifier.
        int[] changes = {0};
        ChangeNotifier.Listener listener = () -> changes[0]++;
        ChangeNotifier.INSTANCE.addListener(listener);
        Article article = Article.getArticlesByWhere("a.articulo=1002").get(0);
        // The same in-memory article is toggled twice, while its favourite flag is read back from
        // the database after each toggle.
        article.toggleFavorite(null, null, null);
        assertEquals(Arrays.asList(1002L), Article.getFavoriteIds());
        assertTrue(Article.getArticlesByWhere("a.articulo=1002").get(0).favorite);
        article.toggleFavorite(null, null, null);
        assertFalse(Article.getArticlesByWhere("a.articulo=1002").get(0).favorite);
        assertEquals(2, changes[0]);
        ChangeNotifier.INSTANCE.removeListener(listener);

        // With a root row above them, the places two levels down are found too
        ContentValues root = new ContentValues();
        // Adds category 1 with padre 0 as a root. All 16 places of the guide, the same count the
        // sync test finds in articulo, are then expected under it.
        root.put("categoria", 1);
        root.put("padre", 0);
        DatabaseHelper.getDatabase(true).insert("categoria", null, root);
        assertEquals(16, Article.getArticlesByCategory(1, null).size());
    }
}

package com.dravedex.guias.alpelupe.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dravedex.guias.alpelupe.TestSupport;
import com.dravedex.guias.alpelupe.api.dto.AboutInfo;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.GpxPoint;
import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

    /**
     * Counts a table's rows with a raw COUNT(*). The table name is joined into the SQL, and every
     * call here passes a fixed name. The cursor is closed by try-with-resources.
     */
    private static int count(String table) {
        try (Cursor c = DatabaseHelper.getDatabase(false).rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void syncStoresTheGuideAndResyncsTheStoredOne() throws Exception {
        TestSupport.syncGuide(3556);

        // The guide id is kept under lugar.id, and lugar.qr holds the base URL plus "?id=3556",
        // read back through decryption.
        assertEquals(3556, PreferenceUtils.getLong("lugar.id", 0));
        assertEquals(AppUrls.getBaseUrl() + "?id=3556", PreferenceUtils.getDecryptedString("lugar.qr", ""));
        assertEquals(16, count("articulo"));
        assertEquals(10, GpxPoint.findByArticle(1007).size());
        assertEquals(5, Tag.distinct(Tag.getAll()).size());
        assertEquals(3, count("tipo_alojamiento"));
        // Images with articulo 0 (3) are counted apart from those tied to a place (20).
        assertEquals(3, ArticleImage.queryImages("i.articulo=0").size());
        assertEquals(20, ArticleImage.queryImages("i.articulo>0").size());
        assertEquals(17, count("categoria"));
        assertEquals("Murcia en Familia", GuideInfo.getInstance().name);
        assertFalse(AboutInfo.load().title.isEmpty());
        assertTrue(PreferenceUtils.getBoolean("download.images", false));

        // Article 1001 is deleted and a sync is started with id 0. Its return shows that id 0
        // resyncs the stored guide 3556.
        DatabaseHelper.getDatabase(true).delete("articulo", "articulo=1001", null);
        boolean[] done = {false};
        assertTrue(new OfflineSync().start(MyApplication.context, () -> done[0] = true, 0));
        TestSupport.waitFor(() -> done[0]);
        assertEquals(1, Article.getArticlesByWhere("a.articulo=1001").size());
    }

    @Test
    public void unknownAndInactiveGuidesResetTheStoredPlace() throws Exception {
        // Guide 3556 is stored first so there is a place to reset. Syncing 3558 or 3559 must then
        // leave lugar.id at 0 and lugar.qr empty.
        for (long id : new long[]{3558, 3559}) {
            TestSupport.syncGuide(3556);
            TestSupport.syncGuide(id);
            assertEquals(0, PreferenceUtils.getLong("lugar.id", -1));
            assertEquals("", PreferenceUtils.getDecryptedString("lugar.qr", ""));
        }
    }

    @Test
    public void serverDownStillCallsBackAndStoresNothing() throws Exception {
        System.setProperty("guide.server", "http://127.0.0.1:1");
        boolean[] done = {false};
        org.robolectric.Shadows.shadowOf((android.app.Application) MyApplication.context)
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Even with the server down, start returns true and the callback fires, but no guide id
        // and no articulo rows are stored.
        assertTrue(new OfflineSync().start(MyApplication.context, () -> done[0] = true, 3556));
        TestSupport.waitFor(() -> done[0]);
        assertEquals(0, PreferenceUtils.getLong("lugar.id", 0));
        assertEquals(0, count("articulo"));
    }
}

/*
 * Robolectric tests that drive the home screen of a stored guide through MainScreen, tapping views
 * and pressing back as a user would. They check the header texts and fonts, that each home button
 * brings the expected fragment to the front and that back returns to HomeFragment, and how the
 * header is laid out for each of two guides. They also cover the image pre-download, first from
 * the test data and then against a locally started GuideServer whose uploads are hidden folder by
 * folder, and the back menu that back opens at home. The tests share state through the
 * "download.images" preference, the ImageLoader caches and the "guide.server" system property.
 */
package com.dravedex.guias.alpelupe;

import static com.dravedex.guias.alpelupe.MainScreen.shows;
import static com.dravedex.guias.alpelupe.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravedex.guias.alpelupe.api.dto.AboutInfo;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.download.OfflineSync;
import com.dravedex.guias.alpelupe.download.ResourceDownloader;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import guideserver.GuideServer;

/** The home screen, its header and buttons, the image pre-download, and the back menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reads the family name that Robolectric's legacy typeface shadow recorded for the TextView's
     * typeface; the assertions below compare it with an asset path such as "fonts/Museo700.otf".
     */
    private static String font(View view) {
        return ((ShadowLegacyTypeface) Shadow.extract(((TextView) view).getTypeface())).getFontDescription().getFamilyName();
    }

    /**
     * Each call consumes one queued started intent, so two calls in a row return different
     * intents; null once the queue is empty.
     */
    private static Intent started(MainScreen main) {
        return shadowOf(main.activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheGuideAndEveryButtonOpensItsSection() throws Exception {
        // Guide 3556 with downloads off: MainScreen clears the pre-download flag before the
        // activity starts, so no download interferes with the taps.
        MainScreen main = new MainScreen(3556, false);
        assertEquals("Murcia en Familia", main.text(R.id.tvNombre));
        assertEquals("fonts/Museo700.otf", font(main.view(R.id.tvNombre)));
        assertEquals("Guía turística", main.text(R.id.tvAlojamiento));
        assertEquals("fonts/Museo500.otf", font(main.view(R.id.tvAlojamiento)));
        assertEquals("Descubre la Región de Murcia con los tuyos", main.text(R.id.tvEslogan));
        assertEquals("fonts/Anivers.otf", font(main.view(R.id.tvEslogan)));

        // Each row holds a button id, the fragment class expected in front after the tap, and the
        // toolbar title to check, or null where the title is not checked; the map subpackage's
        // MapFragment is written in full because it differs from the plain MapFragment.
        Object[][] sections = {{R.id.bExplora, ExploraFragment.class, "Explora"}, {R.id.bComarca, ExploraFragment.class, "Explora"},
                {R.id.bNosotros, NosotrosFragment.class, null}, {R.id.bFavoritos, ArticleListFragment.class, "Favoritos"},
                {R.id.bMapa, MapFragment.class, null}, {R.id.bComarcas, ArticleListFragment.class, "Comarcas"},
                {R.id.bMunicipios, ArticleListFragment.class, "Municipios"}, {R.id.bMunicipiosComarca, MapFragment.class, null},
                {R.id.bMapaApps, com.dravedex.guias.alpelupe.map.MapFragment.class, null},
                {R.id.bAlojamientos, com.dravedex.guias.alpelupe.map.MapFragment.class, null},
                {R.id.bCampings, ArticleListFragment.class, "Todos"}};
        // Every tap starts from home, because back after each section must return to HomeFragment
        // before the next row is tried.
        for (Object[] section : sections) {
            Fragment shown = main.tap((int) section[0]);
            assertEquals(section[1], shown.getClass());
            if (section[2] != null) assertEquals(section[2], main.title());
            main.back();
            assertTrue(main.shown() instanceof HomeFragment);
        }
        // The weather icon is visible on the first visit, and after its page has been opened and
        // left the test expects it hidden.
        assertEquals(View.VISIBLE, main.view(R.id.ivWeather).getVisibility());
        WebFragment weather = main.tap(R.id.ivWeather);
        assertEquals("El tiempo en Murcia en Familia", main.title());
        assertEquals("https://www.example.org/tiempo/murcia", weather.getArguments().getString("url"));
        main.back();
        assertEquals(View.GONE, main.view(R.id.ivWeather).getVisibility());

        while (started(main) != null) ;
        main.tap(R.id.bZonas);
        assertEquals(ActivityDialogZonaSel.class.getName(), started(main).getComponent().getClassName());
        Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse(AboutInfo.load().website));
        // Robolectric's package manager resolves no intents unless told to, so a ResolveInfo is
        // registered for the website intent before the About icon is tapped.
        shadowOf(main.activity.getPackageManager()).addResolveInfoForIntent(website, new ResolveInfo());
        main.tap(R.id.ivAcercade);
        // filterEquals compares action, data, type, component and categories but not extras, so
        // only the view intent and its URL are checked.
        assertTrue(website.filterEquals(started(main)));
    }

    @Test
    public void headerLiesOverARandomHomeImageUnlessTheGuideHasAMainScreenImage() throws Exception {
        MainScreen main = new MainScreen(3556, false);
        // Guide 3556: the header is shown and the bottom name is hidden.
        assertEquals(View.VISIBLE, main.view(R.id.llHeader).getVisibility());
        assertEquals(View.GONE, main.view(R.id.tvNombreBottom).getVisibility());
        ImageView background = main.view(R.id.imFondo);
        // The loader fetches asynchronously, so waitFor polls until the background bitmap matches
        // the one cached for this address.
        TestSupport.waitFor(() -> shows(background, ArticleImage.getClientUrl("murcia-1.png")));

        // Guide 3557 hides the header and its overlay and shows its name at the bottom, over its
        // own main-screen image.
        main = new MainScreen(3557, false);
        assertEquals(View.GONE, main.view(R.id.llHeader).getVisibility());
        assertEquals(View.GONE, main.view(R.id.viewTrans).getVisibility());
        assertEquals(View.VISIBLE, main.view(R.id.tvNombreBottom).getVisibility());
        assertEquals("Noroeste en Familia", main.text(R.id.tvNombreBottom));
        ImageView mainScreen = main.view(R.id.imFondo);
        TestSupport.waitFor(() -> shows(mainScreen, ArticleImage.getClientUrl("noroeste-portada.png")));
        // A guide under the app's own one shows its municipalities on the map
        Fragment map = main.tap(R.id.bMunicipios);
        // Compared as sets, so the order of the article filter list does not matter, only which
        // municipalities it holds.
        assertEquals(new HashSet<>(Arrays.asList(2003, 2004, 2007)), new HashSet<>(map.getArguments().getIntegerArrayList("articleFilter")));
    }

    /**
     * True once the loader's disk cache holds a file for the address.
     */
    private static boolean cached(String url) {
        return DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null;
    }

    /**
     * The pre-download flag; false when the preference was never written.
     */
    private static boolean downloadPending() {
        return PreferenceUtils.getBoolean("download.images", false);
    }

    @Test
    public void resumedHomeFetchesTheGuidesImagesThenClearsTheFlag() throws Exception {
        // With downloads on, MainScreen leaves the preference as it is, and the home screen is
        // expected to run the pre-download and clear the flag.
        new MainScreen(3556, true);
        TestSupport.waitFor(() -> !downloadPending());
        ArrayList<String> urls = new ArrayList<>();
        // Every address that OfflineSync collects must be on disk after the flag clears, and no
        // dialog may have been raised.
        OfflineSync.collectUrls(urls);
        for (String url : urls) assertTrue(url, cached(url));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Moves folders of images between the stand-in's uploads and a hiding place. */
    private static void move(Path from, Path to, String... folders) throws Exception {
        // Within one file system Files.move renames the folder, and moving it back restores every
        // image in it.
        for (String folder : folders) Files.move(from.resolve(folder), to.resolve(folder));
    }

    /** Starts a fresh download of the guide's 44 images, none in the caches. */
    private static void download(MainScreen main) {
        // Both caches are emptied so every image has to be fetched again, not found in memory or
        // on disk.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        PreferenceUtils.putBoolean("download.images", true);
        new ResourceDownloader(main.activity);
    }

    @Test
    public void downloaderFinishesRetriesSilentlyOrAsksByTheShareOfImagesFetched() throws Exception {
        MainScreen main = new MainScreen(3556, false);
        // Works on a temporary copy of the uploads so that hiding folders never touches the stubs
        // directory.
        Path data = Files.createTempDirectory("data"), uploads = data.resolve("uploads"), hidden = Files.createTempDirectory("hidden");
        // Files.walk lists a folder before what it contains, starting with the root, so each
        // directory is created by Files.copy before the files beneath it are copied.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data/uploads"))) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, uploads.resolve(Paths.get("stubs/server/data/uploads").relativize(file).toString()));
        }
        // Port 0 lets the system choose a free port; the server's address is then published under
        // "guide.server".
        GuideServer server = GuideServer.start(0, data.toFile());
        System.setProperty("guide.server", server.url());
        try {
            // 39 of 44 (no tag icons): enough, it finishes
            move(uploads, hidden, "tags");
            download(main);
            TestSupport.waitFor(() -> !downloadPending());
            // 39 of 44 is about 89 percent: the flag clears even though the tag icon was never
            // fetched.
            assertFalse(cached(ArticleImage.getTagUrl("tag-familias.png")));

            // 35 of 44 (nor the guide's own images): it tries again on its own every five seconds until they come
            move(uploads, hidden, "info");
            download(main);
            // At 35 of 44, about 80 percent, the test first waits until the images that can be
            // fetched are on disk.
            TestSupport.waitFor(() -> cached(new ArticleImage("1016-1.png").getArticleUrl()) && cached(ArticleImage.getCategoryUrl("comarcas-pin.png")));
            long later = System.currentTimeMillis() + 500;
            TestSupport.waitFor(() -> System.currentTimeMillis() > later);
            // Half a second later the flag is still set, so the downloader has neither finished
            // nor given up.
            assertTrue(downloadPending());
            move(hidden, uploads, "info", "tags");
            long wait = System.currentTimeMillis() + 500;
            TestSupport.waitFor(() -> System.currentTimeMillis() > wait);
            // With the folders back, the flag stays set, because the retry is queued on the paused
            // main looper.
            assertTrue(downloadPending());
            // Advancing the main looper's clock by five seconds runs the queued retry, which then
            // fetches the missing images.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            TestSupport.waitFor(() -> !downloadPending());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // 19 of 44 (no places' images nor tag icons): the user is asked to retry
            move(uploads, hidden, "articulos", "tags");
            download(main);
            // At 19 of 44, about 43 percent, the downloader asks the user instead of retrying on
            // its own.
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.activity.getString(R.string.download_resources_missing), shadowOf(dialog).getMessage().toString());
            assertTrue(downloadPending());
            // The folders are restored before the positive button is pressed, so the retry it
            // starts can fetch every image and clear the flag.
            move(hidden, uploads, "articulos", "tags");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> !downloadPending());
        } finally {
            server.stop();
            // Runs even when an assertion fails, so the local server is stopped and
            // TestSupport.server() is called before the next test.
            TestSupport.server();
        }
    }

    private static BackNavigationActivity open(Intent menu) {
        // setup() takes the activity through create, start and resume, so its entries are laid out
        // and can be clicked.
        return Robolectric.buildActivity(BackNavigationActivity.class, menu).setup().get();
    }

    @Test
    public void backAtHomeOpensTheBackMenuWhoseEntriesLeadOn() throws Exception {
        // Guide 3557, whose back menu offers both a parent region and the app's own guide.
        MainScreen main = new MainScreen(3557, false);
        main.tap(R.id.bExplora);
        main.back();
        assertTrue(main.shown() instanceof HomeFragment);
        // The first back only leaves the section and starts nothing; only back pressed at home
        // opens the menu.
        assertNull(started(main));
        main.back();
        Intent menu = started(main);
        assertEquals(BackNavigationActivity.class.getName(), menu.getComponent().getClassName());
        // getIntExtra returns 0 when the extra is missing, so a missing layout extra fails here.
        assertEquals(R.layout.activity_back_navigation, menu.getIntExtra("layout", 0));

        BackNavigationActivity back = open(menu);
        assertEquals("Volver a Comarca del Noroeste", text(back.findViewById(R.id.tvBackMunicipio)));
        assertEquals("Región de Murcia", text(back.findViewById(R.id.tvBackComarca)));
        // tap() clicks the menu's entry and idles the shared main looper, then returns whatever
        // fragment is in front of the main activity.
        main.tap(back.findViewById(R.id.llBackMunicipio));
        assertTrue(back.isFinishing());
        assertTrue(main.shown() instanceof HomeFragment);

        // The parent region's guide, then the app's own one: both 3556 here
        for (int entry : new int[]{R.id.llBackComarca, R.id.llBackApp}) {
            back = open(menu);
            main.tap(back.findViewById(entry));
            assertTrue(back.isFinishing());
            Intent guide = started(main);
            assertEquals(QrCodeActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals("3556", guide.getStringExtra("APP_CODE"));
        }

        back = open(menu);
        // This entry opens the region list inside the main activity instead of starting a guide.
        assertTrue(main.tap(back.findViewById(R.id.llBackComarcas)) instanceof ArticleListFragment);
        assertEquals("Comarcas", main.title());
        main.back();

        back = open(menu);
        // Exit finishes both the menu and the main activity.
        main.tap(back.findViewById(R.id.llBackExit));
        assertTrue(back.isFinishing());
        assertTrue(main.activity.isFinishing());
    }
}

/*
 * Robolectric tests of the place detail pager, built straight from stored places with the Screens
 * helpers instead of through the home screen. A pager is pushed onto the main activity with given
 * place ids and a start position, and each page fragment is found by the tag its ViewPager adapter
 * gives it. The tests check that swiping changes the toolbar title, that contact buttons start
 * intents with the expected data or are hidden, and the favourite, share, gallery, sticker, map
 * and other-guide actions. They also check a route drawn from GPX points and links in the
 * description that open ActivityArticulo.
 */
package com.dravedex.guias.alpelupe;

import static com.dravedex.guias.alpelupe.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.GpxPoint;
import com.dravedex.guias.murciaenfamilia.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    /**
     * Each id is looked up with a where clause and its first match taken, so an unknown id fails
     * with an index error; position picks the page shown first.
     */
    static ArticlePagerFragment pager(ActivityMain main, int position, long... ids) {
        List<Article> places = new ArrayList<>();
        for (long id : ids) places.add(Article.getArticlesByWhere("a.articulo=" + id).get(0));
        return push(main, (ArticlePagerFragment) ArticlePagerFragment.newInstance(places, position, "x"));
    }

    static Fragment page(ArticlePagerFragment pager, int position) {
        // The tag has the form "android:switcher:<pager id>:<position>"; the result is null for
        // pages not yet created.
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    @Test
    public void swipingMovesBetweenPlaces() throws Exception {
        ActivityMain main = main();
        ArticlePagerFragment pager = pager(main, 1, 1001, 1002, 1003);
        // Opened at position 1, place 1002, the title is its category; moving to 1003 changes it.
        assertEquals("Museos", main.getTitle().toString());
        ((ViewPager) pager.getView().findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        assertEquals("Monumentos", main.getTitle().toString());
    }

    @Test
    public void contactButtonsOpenTheirAppsAndHideWhenEmpty() throws Exception {
        ActivityMain main = main();
        // Prepares https and tel handling and the com.whatsapp package before the page is built,
        // so the buttons that rely on them can be tapped.
        handles(main, Intent.ACTION_VIEW, "https");
        handles(main, Intent.ACTION_DIAL, "tel");
        install(main, "com.whatsapp");
        View hotel = page(pager(main, 0, 1008), 0).getView();
        // click returns the intent the button started, so each assertion reads that intent's data.
        assertEquals("tel:968 000 108", click(main, hotel, R.id.bLlamarTop).getDataString());
        assertEquals("https://api.whatsapp.com/send?phone=    600000108", click(main, hotel, R.id.ibWhatsapp).getDataString());
        assertEquals("mailto:reservas@sierramoratalla.example", click(main, hotel, R.id.ibEmail).getDataString());
        assertEquals("https://www.example.org/hotel-sierra-moratalla", click(main, hotel, R.id.ibWeb).getDataString());
        assertEquals("https://www.example.org/facebook/hotelsierramoratalla", click(main, hotel, R.id.ibFacebook).getDataString());
        // The Google Maps search link is built from the place's coordinates.
        assertEquals("https://www.google.com/maps/search/?api=1&query=38.205,-1.94", click(main, hotel, R.id.ibGMaps).getDataString());
        assertEquals(View.GONE, hotel.findViewById(R.id.ibTripadvisor).getVisibility());
        // Booking opens inside the app: the web fragment now on top has loaded the booking
        // address.
        click(main, hotel, R.id.rlBooking);
        WebView web = top(main).getView().findViewById(R.id.webView);
        assertEquals("https://www.example.org/hotel-sierra-moratalla/reservas", shadowOf(web).getLastLoadedUrl());

        // A beach with only a Google Maps link: every other action is hidden
        View beach = page(pager(main, 0, 1005), 0).getView();
        // Place 1005 has only a Google Maps link, so all eleven other actions must be GONE.
        for (int id : new int[]{R.id.bLlamarTop, R.id.bLlamar, R.id.ibWhatsapp, R.id.ibEmail, R.id.ibWeb, R.id.ibFacebook,
                R.id.ibTripadvisor, R.id.rlBooking, R.id.rlApp, R.id.rlRouteGo, R.id.ivCode}) {
            assertEquals(View.GONE, beach.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, beach.findViewById(R.id.ibGMaps).getVisibility());
    }

    @Test
    public void favouriteShareGalleryStickerMapsAndOtherGuide() throws Exception {
        // External storage is mounted so the shared picture can be written to a file.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityMain main = main();
        install(main, "com.google.android.gms");
        ArticlePagerFragment pager = pager(main, 0, 1008);
        View hotel = page(pager, 0).getView();

        click(main, hotel, R.id.bFavorito);
        assertTrue(Article.getFavoriteIds().contains(1008L));
        click(main, hotel, R.id.bFavorito);
        // The second tap removes 1008, leaving no favourites.
        assertTrue(Article.getFavoriteIds().isEmpty());

        // The picture shown is shared once the image loader has it
        ArticleImage shown = field(page(pager, 0), "articleImage");
        TestSupport.waitFor(() -> DiskCacheUtils.findInCache(shown.getArticleUrl(), ImageLoader.getInstance().getDiskCache()) != null);
        // The started intent wraps the share, which is read from its EXTRA_INTENT.
        Intent share = click(main, hotel, R.id.bCompartir).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        // The file name is the place's name with spaces encoded as %20, served by the app's
        // content provider.
        assertEquals("content://com.dravedex.guias.murciaenfamilia.provider/shared/Hotel%20Rural%20Sierra%20de%20Moratalla.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text begins with the name and description and ends with the guide's code line.
        assertTrue(text, text.startsWith("Hotel Rural Sierra de Moratalla\n\nHabitaciones familiares") && text.endsWith("Código de la guía: 3556"));

        ActivityFoto gallery = Robolectric.buildActivity(ActivityFoto.class, click(main, hotel, R.id.bImagenes)).setup().get();
        // The gallery starts on the first of two photos, shown as "1/2".
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.tvPos)).getText().toString());
        ViewPager photos = gallery.findViewById(R.id.viewPager);
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals("Hotel Rural Sierra de Moratalla (vista general)", ((TextView) photos.getChildAt(0).findViewById(R.id.tvText)).getText().toString());

        click(main, hotel, R.id.ivCode);
        assertTrue(top(main) instanceof CodeStickerFragment);
        assertEquals("15% de descuento para familias", ((TextView) top(main).getView().findViewById(R.id.tvDiscount)).getText().toString());
        // After the sticker is closed, the toolbar title is visible again and shows the place's
        // category.
        main.onBackPressed();
        idle();
        TextView title = main.findViewById(R.id.tvTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Hoteles", title.getText().toString());

        click(main, hotel, R.id.bMapa);
        // The map fragment opens with the place's marker selected, so its info window is showing.
        assertTrue(marker(map(top(main)), "Hotel Rural Sierra de Moratalla").isInfoWindowShown());
        main.onBackPressed();

        Intent qr = click(main, hotel, R.id.rlApp);
        assertEquals("3562", qr.getStringExtra("APP_CODE"));
        // After the other-guide link starts QrCodeActivity with code 3562, no fragment is left on
        // the back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void routeOfAPlace() throws Exception {
        ActivityMain main = main();
        install(main, "com.google.android.gms");
        click(main, page(pager(main, 0, 1007), 0).getView(), R.id.rlRouteGo);
        GoogleMap map = map(top(main));
        // Reads the map's private list of polylines; exactly one line is drawn.
        List<?> lines = field(map, "polylines");
        assertEquals(1, lines.size());
        // The line runs through the place's GPX points in order, with a pin at each end
        List<LatLng> line = field(lines.get(0), "points");
        List<LatLng> gpx = new ArrayList<>();
        for (GpxPoint p : GpxPoint.findByArticle(1007)) gpx.add(new LatLng(p.latitude, p.longitude));
        // The place has ten GPX points, and the line must match them point for point, in order.
        assertEquals(10, gpx.size());
        assertEquals(gpx, line);
        List<LatLng> pins = new ArrayList<>();
        // Markers without a title are the route's end pins; the expected list is the first and
        // last points.
        for (Marker m : markers(map)) if (m.getTitle() == null) pins.add(m.getPosition());
        assertEquals(Arrays.asList(gpx.get(0), gpx.get(9)), pins);
    }

    @Test
    public void descriptionLinksOpenThePlaceOrThePage() throws Exception {
        ActivityMain main = main();
        TextView description = page(pager(main, 0, 1002), 0).getView().findViewById(R.id.tvDescripcion);
        Spanned html = (Spanned) description.getText();
        URLSpan[] links = html.getSpans(0, html.length(), URLSpan.class);
        // Two links, in text order: a web page and another place.
        assertEquals(2, links.length);

        links[0].onClick(description);
        Intent page = shadowOf(main).getNextStartedActivity();
        // The link's intent resolves to ActivityArticulo, which loads the page's address in its
        // web view.
        assertEquals(ActivityArticulo.class.getName(), main.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        ActivityArticulo web = Robolectric.buildActivity(ActivityArticulo.class, page).setup().get();
        WebView webView = web.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView().findViewById(R.id.webView);
        assertEquals("http://www.example.org:8443/cartagena/teatro-romano/talleres", shadowOf(webView).getLastLoadedUrl());

        links[1].onClick(description);
        ActivityArticulo place = Robolectric.buildActivity(ActivityArticulo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The place link opens Cartagena, with its category as the toolbar title.
        assertEquals("Litoral", ((TextView) place.findViewById(R.id.tvTitle)).getText().toString());
        View shown = place.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        assertEquals("Cartagena", ((TextView) shown.findViewById(R.id.tvNombre)).getText().toString());

        // A place that is missing or hidden closes the screen
        for (String id : new String[]{"9999", "1010"}) {
            // The place id follows the app's article scheme; the first id is missing, the second
            // hidden, and both must finish ActivityArticulo at once.
            Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("exploravia-murciaenfamilia-articulo:" + id));
            assertTrue(Robolectric.buildActivity(ActivityArticulo.class, link).setup().get().isFinishing());
        }
    }
}

/*
 * Tests the guide profile, NosotrosFragment, pushed onto the main screen. It covers the image
 * pager and its dots, sharing the shown image, the gallery, and the call, message, mail, web and
 * map links. It then checks how the booking, zone and contact buttons follow the guide's info row.
 * Handlers and packages are registered before the profile is built, so each button's target can be
 * read from the intent it starts.
 */
package com.dravedex.guias.alpelupe;

import static com.dravedex.guias.alpelupe.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.murciaenfamilia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideProfileTest {

    static View profile(ActivityMain main) {
        return push(main, NosotrosFragment.newInstance()).getView();
    }

    static int dot(View profile, int i) {
        // A dot's state is checked by the drawable resource its background was created from.
        return shadowOf(((ViewGroup) profile.findViewById(R.id.llBotones)).getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void profileShowsImagesSharesAndOpensItsLinks() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityMain main = main();
        handles(main, Intent.ACTION_VIEW, "https");
        handles(main, Intent.ACTION_DIAL, "tel");
        install(main, "com.whatsapp");
        install(main, "com.google.android.gms");
        View profile = profile(main);
        // There is one dot per profile image, three here. After the pager moves to page 2, the
        // first dot is transparent and the third is white.
        assertEquals(3, ((ViewGroup) profile.findViewById(R.id.llBotones)).getChildCount());
        ((ViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(R.drawable.shape_circle_trans, dot(profile, 0));
        assertEquals(R.drawable.shape_circle_white, dot(profile, 2));

        String shown = ArticleImage.queryImages("i.articulo=0").get(2).getImageUrl();
        // Sharing waits until the third image is in the image loader's disk cache. The shared
        // stream then names the guide's jpg through the app's file provider.
        TestSupport.waitFor(() -> DiskCacheUtils.findInCache(shown, ImageLoader.getInstance().getDiskCache()) != null);
        // The share button starts a chooser, so the actual send intent is the chooser's
        // EXTRA_INTENT.
        Intent share = click(main, profile, R.id.bCompartir).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.dravedex.guias.murciaenfamilia.provider/shared/Murcia%20en%20Familia.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Murcia en Familia\n\nPlanes, lugares y alojamientos"));

        ActivityFoto gallery = Robolectric.buildActivity(ActivityFoto.class, click(main, profile, R.id.bImagenes)).setup().get();
        // The gallery opens at the first of the three images.
        assertEquals("1/3", ((TextView) gallery.findViewById(R.id.tvPos)).getText().toString());

        assertEquals("tel:968 000 100", click(main, profile, R.id.bLlamar).getDataString());
        Intent whatsapp = click(main, profile, R.id.ibWhatsapp);
        // The message button uses an smsto: URI and is bound to the messaging package installed
        // above.
        assertEquals("smsto:600000100", whatsapp.getDataString());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("mailto:hola@murciaenfamilia.example", click(main, profile, R.id.ibEmail).getDataString());
        assertEquals("https://www.example.org/murciaenfamilia", click(main, profile, R.id.ibWeb).getDataString());
        assertEquals("https://www.example.org/facebook/murciaenfamilia", click(main, profile, R.id.ibFacebook).getDataString());
        assertEquals("https://www.google.com/maps/search/?api=1&query=37.9847,-1.1287", click(main, profile, R.id.ibGMaps).getDataString());
        assertEquals("https://www.example.org/tripadvisor/murciaenfamilia", click(main, profile, R.id.ibTripadvisor).getDataString());
        // No direct booking, and the zone picker belongs to another guide
        assertEquals(View.GONE, profile.findViewById(R.id.rlBooking).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.bMapaMunicipios).getVisibility());

        // The map button opens the guide map with the guide marker's info window open.
        click(main, profile, R.id.bMapa);
        assertTrue(marker(map(top(main)), "Murcia en Familia").isInfoWindowShown());
    }

    @Test
    public void bookingZonesAndContactsFollowTheGuideData() throws Exception {
        ActivityMain main = main();
        // Writing the info row directly empties every contact field and zeroes the coordinates.
        // Those buttons and the map button then hide, and direct booking appears.
        DatabaseHelper.getDatabase(true).execSQL("UPDATE info SET reservadirecta='https://www.example.org/reservas', whatsapp='', email='', "
                + "web='', facebook='', gmaps='', tripadvisor='', latitud=0, longitud=0");
        View profile = profile(main);
        for (int id : new int[]{R.id.rlBottom, R.id.ibWhatsapp, R.id.ibEmail, R.id.ibWeb, R.id.ibFacebook, R.id.ibGMaps, R.id.ibTripadvisor, R.id.bMapa}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
        // Booking loads its URL in the in-app web page, and back returns to the profile.
        click(main, profile, R.id.rlBooking);
        WebView web = top(main).getView().findViewById(R.id.webView);
        assertEquals("https://www.example.org/reservas", shadowOf(web).getLastLoadedUrl());
        main.onBackPressed();
        idle();

        // The municipalities map button starts the zone picker dialog for a result.
        profile.findViewById(R.id.bMapaMunicipios).performClick();
        assertEquals(ActivityDialogZonaSel.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

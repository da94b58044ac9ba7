package com.dravedex.guias.alpelupe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dravedex.guias.alpelupe.util.PermissionManager;
import com.dravedex.guias.murciaenfamilia.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen over guide 3556, with sections pushed the way the app pushes them. */
final class Screens {

    /** The main screen after the start-up (splash) has stored the guide and set up permissions. */
    static ActivityMain main() throws Exception {
        // The guide is stored before the activity is built, so its first screen reads the stored
        // data.
        TestSupport.syncGuide(3556);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Created after setup(), on the activity as it is once running.
        PermissionManager.create(main);
        return main;
    }

    static <T extends Fragment> T push(ActivityMain main, T fragment) {
        // Added, not replaced, so earlier sections stay beneath and back pops only this one.
        main.getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment).addToBackStack(null).commit();
        // commit() is asynchronous. Idling runs it, so the fragment has a view on return.
        idle();
        return fragment;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and returns the activity it started, if any. */
    static Intent click(Activity activity, View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        // Null if nothing was started. Each call consumes one intent, so a later click never sees
        // this one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Fragment top(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** The map of a map section, as its SupportMapFragment hands it out. */
    static GoogleMap map(Fragment section) {
        // An array, so the callback can write to it. getMapAsync delivers on the main looper,
        // hence the idle. It stays null if the map never comes.
        GoogleMap[] map = {null};
        ((SupportMapFragment) section.getChildFragmentManager().findFragmentById(R.id.flMapa)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // Walks up the class chain, since the field may be declared in a superclass. Once the top
        // class also lacks it, NoSuchFieldException is thrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // Unchecked: a wrong T fails only where the caller uses the value.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    static List<Marker> markers(GoogleMap map) throws Exception {
        return field(map, "markers");
    }

    /** The last marker added with this title (a selected place gets one over its plain one). */
    static Marker marker(GoogleMap map, String title) throws Exception {
        Marker found = null;
        // Later matches overwrite earlier ones, so the last wins. Null if none matches.
        for (Marker m : markers(map)) if (title.equals(m.getTitle())) found = m;
        return found;
    }

    /** The titles of the map's markers, sorted (route ends have none). */
    static List<String> titles(GoogleMap map) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(map)) if (m.getTitle() != null) titles.add(m.getTitle());
        Collections.sort(titles);
        return titles;
    }

    /** Installs a package, e.g. Play services or WhatsApp. */
    static void install(Context context, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** An app for the action on these schemes, so that the app's "is there an app for it" checks pass. */
    static void handles(Context context, String action, String... schemes) {
        // The component is named after the first scheme, so at least one scheme is required.
        ComponentName app = new ComponentName("org.example." + schemes[0], "Main");
        IntentFilter filter = new IntentFilter(action);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        // addActivityIfNotPresent lets two calls share a component without failing.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}

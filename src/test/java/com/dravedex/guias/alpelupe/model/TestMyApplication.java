package com.dravedex.guias.alpelupe.model;

import com.dravedex.guias.alpelupe.ActivityMain;
import com.dravedex.guias.alpelupe.LocationTracker;
import com.dravedex.guias.alpelupe.json.RequestQueueManager;
import com.dravedex.guias.alpelupe.observer.ChangeNotifier;
import com.dravedex.guias.alpelupe.util.PermissionManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of MyApplication (its Test* lookup). Each test runs as a new
 * process would, but the classes are shared by the tests of a run, so the singletons that the last
 * test left are cleared first.
 */
public class TestMyApplication extends MyApplication {

    /**
     * Nulls a static field and returns its old value so the caller can close it. A wrong name
     * fails the test.
     */
    static Object take(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            Object old = f.get(null);
            f.set(null, null);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A static map or list of the class, emptied. */
    static void empty(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            Object value = f.get(null);
            // A value that is neither a Map nor a Collection throws ClassCastException.
            if (value instanceof java.util.Map) ((java.util.Map<?, ?>) value).clear();
            else ((java.util.Collection<?>) value).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onCreate() {
        com.dravedex.guias.alpelupe.util.DatabaseHelper db =
                (com.dravedex.guias.alpelupe.util.DatabaseHelper) take(com.dravedex.guias.alpelupe.util.DatabaseHelper.class, "instance");
        // The last test's database helper is closed, so its handle does not carry over.
        if (db != null) db.close();
        RequestQueueManager queue = (RequestQueueManager) take(RequestQueueManager.class, "instance");
        // Stops the threads of the last test's request queue.
        if (queue != null) queue.getRequestQueue().stop();
        ActivityMain.instance = null;
        LocationTracker.instance = null;
        take(PermissionManager.class, "prefs");
        take(com.dravedex.guias.alpelupe.filter.FilterSelection.class, "instance");
        // FileProvider keeps the last test's file roots
        empty(androidx.core.content.FileProvider.class, "sCache");
        empty(ChangeNotifier.class, "listeners");
        // An inited ImageLoader would keep the last test's configuration, so it is destroyed
        // before super.onCreate inits it again.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // Runs last, so the app starts from the cleared singletons.
        super.onCreate();
    }
}

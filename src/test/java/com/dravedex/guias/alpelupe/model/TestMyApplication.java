package com.dravedex.guias.alpelupe.model;

import com.dravedex.guias.alpelupe.ActivityMain;
import com.dravedex.guias.alpelupe.LocationTracker;
import com.dravedex.guias.alpelupe.json.RequestQueueManager;
import com.dravedex.guias.alpelupe.observer.ChangeNotifier;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of MyApplication (its Test* lookup). Each test runs as a new
 * process would, but the classes are shared by the tests of a run, so the singletons that the last
 * test left are cleared first.
 */
public class TestMyApplication extends MyApplication {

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

    @Override
    public void onCreate() {
        com.dravedex.guias.alpelupe.util.DatabaseHelper db =
                (com.dravedex.guias.alpelupe.util.DatabaseHelper) take(com.dravedex.guias.alpelupe.util.DatabaseHelper.class, "instance");
        if (db != null) db.close();
        RequestQueueManager queue = (RequestQueueManager) take(RequestQueueManager.class, "instance");
        if (queue != null) queue.getRequestQueue().stop();
        ActivityMain.instance = null;
        LocationTracker.instance = null;
        try {
            Field listeners = ChangeNotifier.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((java.util.List<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        super.onCreate();
    }
}

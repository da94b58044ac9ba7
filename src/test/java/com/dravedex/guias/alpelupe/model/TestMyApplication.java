package com.dravedex.guias.alpelupe.model;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of MyApplication (its Test* lookup). Each test runs as a new
 * process would, but the classes are shared by the tests of a run, so the singletons that the last
 * test left are cleared first.
 */
public class TestMyApplication extends MyApplication {

    static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onCreate() {
        clear(com.dravedex.guias.alpelupe.util.DatabaseHelper.class, "instance");
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        super.onCreate();
    }
}

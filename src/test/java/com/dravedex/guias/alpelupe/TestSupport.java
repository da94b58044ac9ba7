package com.dravedex.guias.alpelupe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.dravedex.guias.alpelupe.download.OfflineSync;
import com.dravedex.guias.alpelupe.model.MyApplication;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import guideserver.GuideServer;

/** The guide server's stand-in for the tests, and waiting for what it answers. */
public final class TestSupport {
    /**
     * One server for the whole JVM run, shared by every test.
     */
    private static GuideServer server;

    /** Starts the stand-in once for the run and points the app at it. */
    public static synchronized GuideServer server() throws IOException {
        // Port 0 lets the system choose a free port. url() carries it.
        if (server == null) server = GuideServer.start(0, new File("stubs/server/data"));
        // Set on every call, since a test may point the setting elsewhere. Calling server()
        // restores it.
        System.setProperty("guide.server", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs posted main-looper tasks each round. The sleep gives background threads time.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle, so work posted by the final step runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a guide as the app does after its code is entered: storage granted, then a sync. */
    public static void syncGuide(long id) throws IOException {
        server();
        shadowOf((Application) MyApplication.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean[] done = {false};
        // start() must report that it began. The callback sets done, which waitFor polls.
        assertTrue(new OfflineSync().start(MyApplication.context, () -> done[0] = true, id));
        waitFor(() -> done[0]);
    }
}

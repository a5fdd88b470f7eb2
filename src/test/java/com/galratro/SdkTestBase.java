/*
 * Each test begins with a fresh SdkServer and a login callback that stores the last success object
 * or failure message. Subclasses poll those fields through waitUntil, and @After stops the server.
 * A test may call startServer again to restart with another version code or a list of banned
 * accounts.
 */
package com.galratro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galratro.core.UnionSDK;
import com.galratro.core.interfaces.UnionCallBack;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import server.SdkServer;

/**
 * Starts the server stand-in on a free port, points zk.host at it, and records what reaches the
 * game's login callback. Answers arrive on OkHttp's threads, so waitUntil runs the main looper.
 */
public abstract class SdkTestBase {

    protected SdkServer server;
    /**
     * Both fields stay null until the callback fires. Each new call overwrites the last value, so
     * they hold the latest outcome only.
     */
    protected volatile Object gameSuccess;
    protected volatile String gameFailure;

    @Before
    public void setUpGame() throws Exception {
        startServer(0);
        UnionSDK.sLoginInnerCallback = new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                gameSuccess = o;
            }

            @Override
            public void onFailure(String msg) {
                gameFailure = msg;
            }
        };
    }

    protected void startServer(int latestVersionCode, String... banned) throws Exception {
        // Stopping first lets a test replace the server started in setUpGame without leaving the
        // old one running. zk.host then moves to the new port.
        stopServer();
        server = new SdkServer(0, latestVersionCode, banned);
        System.setProperty("zk.host", "http://127.0.0.1:" + server.start());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Polls every 10 ms for at most 10 s and fails with "timed out" after that. The final idle
     * runs whatever was posted to the main thread while the condition turned true.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

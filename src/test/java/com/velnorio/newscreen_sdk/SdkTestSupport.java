/*
 * Test helpers built on Robolectric's application and shadows. startServer and stopServer must be
 * paired around each test: startServer swaps System.out for a buffer that requests() reads, and
 * stopServer puts the saved stream back. settings() opens the KEY_NEWSCREEN_SETTING preferences
 * file that the tests write flags into.
 */
package com.velnorio.newscreen_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.NewscreenAdServer;

/** Shared by the tests: the stand-in server, the proxy setting that points the SDK at it, waiting. */
public final class SdkTestSupport {
    public static final String KEY = "test-key";
    public static final String OTHER_PACKAGE = "com.other.app";
    /**
     * Collects everything printed to System.out while the server runs, including each request line
     * the server prints; startServer resets it, so only the current test's lines remain.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * System.out as it was when the class loaded; stopServer restores it.
     */
    private static final PrintStream out = System.out;
    private static HttpServer server;

    public static void startServer() throws IOException {
        Map<String, String> keys = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, which the server uses to number keys, so test-key
        // is number 1.
        keys.put(KEY, "com.velnorio.newscreen_sdk");
        keys.put("other-key", OTHER_PACKAGE);
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = NewscreenAdServer.start(0, keys);
        log.reset();
        System.setOut(new PrintStream(log, true));
        // These JVM proxy properties make HttpURLConnection send its plain-http requests to this
        // server, which answers by the URL path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
        System.setOut(out);
    }

    /** The request lines the stand-in printed. */
    public static String requests() {
        return log.toString();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences settings() {
        return app().getSharedPreferences("KEY_NEWSCREEN_SETTING", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work on their threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 20 s, then fails the test; between checks it sleeps 20 ms and idles the main
        // looper, so callbacks posted from other threads can run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Class names of the services started since the last call. */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop empties the queue;
        // with nothing started, the list is empty.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** What ActivityManager reports as running NewscreenService, one package each. */
    public static void runningNewscreenServices(String... packages) {
        // With no arguments the list is empty.
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String p : packages) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(p, "com.velnorio.newscreen_sdk.Service.NewscreenService");
            list.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }
}

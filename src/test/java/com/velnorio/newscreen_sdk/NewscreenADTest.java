/*
 * Robolectric tests of NewscreenAD against the HTTP server that SdkTestSupport starts. Each test
 * drives init, stopAd or isRunningNewscreen, then checks the server's request log, the settings
 * preferences and the services the app was asked to start or stop. setUp gives every test a new
 * server and a new NewscreenAD whose init callback appends each message to results; tearDown stops
 * the server. Wherever the SDK's one-second wait for another app's noti_response must pass before
 * NotiscreenService starts, the main looper is advanced by hand.
 */
package com.velnorio.newscreen_sdk;

import static com.velnorio.newscreen_sdk.SdkTestSupport.KEY;
import static com.velnorio.newscreen_sdk.SdkTestSupport.OTHER_PACKAGE;
import static com.velnorio.newscreen_sdk.SdkTestSupport.app;
import static com.velnorio.newscreen_sdk.SdkTestSupport.requests;
import static com.velnorio.newscreen_sdk.SdkTestSupport.settings;
import static com.velnorio.newscreen_sdk.SdkTestSupport.startedServices;
import static com.velnorio.newscreen_sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewscreenADTest {
    /**
     * Full class names, compared with the components of started and stopped service intents.
     */
    private static final String NEWSCREEN = "com.velnorio.newscreen_sdk.Service.NewscreenService";
    private static final String NOTISCREEN = "com.velnorio.newscreen_sdk.Service.NotiscreenService";
    private final List<String> results = new ArrayList<>();
    private NewscreenAD ad;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startServer();
        ad = new NewscreenAD(app());
        ad.setInitCallback((success, message) -> results.add(message));
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer();
    }

    /**
     * Records the result count before calling init, so it returns this call's message and not one
     * left over from an earlier init in the same test.
     */
    private String init(String key) throws InterruptedException {
        int before = results.size();
        ad.init(key);
        waitFor(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void initRegistersStoresSettingsAndStartsBothServices() throws Exception {
        assertEquals("success", init(KEY));

        // The registration request carries the key and an app_name parameter, which is empty for
        // this host.
        assertTrue(requests().contains("ns_channel_app.php?type=insert&sdk_key=test-key&app_name="));
        assertEquals(KEY, settings().getString("sdk_key", ""));
        assertEquals(10, settings().getInt("frequency_limit", 0));
        assertTrue(settings().getString("ns_off_url", "").endsWith("ns_on.php?sdk_key=test-key&type=off"));
        // startedServices returns only what was started since its previous call. That is why the
        // first check sees only NewscreenService and the next one only NotiscreenService.
        assertEquals(Arrays.asList(NEWSCREEN), startedServices());
        // ExecuteAD waits a second for another app's noti_response before it starts the notification
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(NOTISCREEN), startedServices());
        // Nobody answered the noti_query within the second, so the SDK records that no other app
        // runs the notification.
        assertFalse(settings().getBoolean("other_notiscreen", true));
    }

    @Test
    public void initReportsEachRefusalAndStoresNothing() throws Exception {
        // An empty key is refused before any request. The next check shows that ns_channel_app was
        // never called.
        assertEquals("undefined_key", init(""));
        assertFalse(requests().contains("ns_channel_app"));
        // The server answers by key: other-key is refused as undefined_channel, and unknown-key as
        // undefined_key.
        assertEquals("undefined_channel", init("other-key"));
        assertEquals("undefined_key", init("unknown-key"));

        // no server: the reply is empty, which reads as undefined_key
        try (ServerSocket free = new ServerSocket(0)) {
            // Port 0 binds a free port, and closing the socket leaves nothing listening there.
            // Pointing the proxy at it makes every request fail, so init sees an empty reply.
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        assertEquals("undefined_key", init(KEY));
        // A failed init writes neither the key nor the off URL.
        assertEquals("", settings().getString("sdk_key", ""));
        assertEquals("", settings().getString("ns_off_url", ""));
    }

    @Test
    public void anotherAppRunningTheNotificationKeepsOursStopped() throws Exception {
        // Acts as another host app: every noti_query is answered with a noti_response naming
        // OTHER_PACKAGE.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("noti_query".equals(intent.getStringExtra("type"))) {
                    Intent reply = new Intent(intent.getAction());
                    reply.putExtra("type", "noti_response");
                    reply.putExtra("package", OTHER_PACKAGE);
                    context.sendBroadcast(reply);
                }
            }
        }, new IntentFilter("com.velnorio.newscreen.NOTISCREEN_BROADCAST_DATA"));

        assertEquals("success", init(KEY));
        // After the one-second window the reply has been seen, so NotiscreenService is never
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(NEWSCREEN), startedServices());
        assertTrue(settings().getBoolean("other_notiscreen", false));
        // isRunningNewscreen starts the lock-screen service again, but the stored other_notiscreen
        // flag still keeps the notification service off.
        ad.isRunningNewscreen();
        assertEquals(Arrays.asList(NEWSCREEN), startedServices());
    }

    @Test
    public void stopAdStopsBothServicesClearsFlagsAndSendsTheOffCall() throws Exception {
        assertEquals("success", init(KEY));

        ad.stopAd();

        // Stop order is fixed: the lock-screen service first, then the notification service.
        assertEquals(NEWSCREEN, shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(NOTISCREEN, shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(settings().getBoolean("is_lockscreen", true));
        assertFalse(settings().getBoolean("is_notiscreen", true));
        // The off call is sent asynchronously, so the test polls the request log for it.
        waitFor(() -> requests().contains("ns_on.php?sdk_key=test-key&type=off"));
    }

    @Test
    public void isRunningNewscreenStartsWhatTheFlagsAllow() {
        // With fresh preferences no flag is set, so nothing starts and the method returns false.
        assertFalse(ad.isRunningNewscreen());
        assertTrue(startedServices().isEmpty());

        // Both flags on: both services start, in that order, and the method returns true.
        settings().edit().putBoolean("is_lockscreen", true).putBoolean("is_notiscreen", true).apply();
        assertTrue(ad.isRunningNewscreen());
        assertEquals(Arrays.asList(NEWSCREEN, NOTISCREEN), startedServices());

        // ns_use "N" overrides is_lockscreen, and other_notiscreen blocks the notification, so
        // nothing starts and the result is false.
        settings().edit().putString("ns_use", "N").putBoolean("other_notiscreen", true).apply();
        assertFalse(ad.isRunningNewscreen());
        assertTrue(startedServices().isEmpty());

        // Clearing other_notiscreen alone brings back the notification service, and that is enough
        // for true.
        settings().edit().putBoolean("other_notiscreen", false).apply();
        assertTrue(ad.isRunningNewscreen());
        assertEquals(Arrays.asList(NOTISCREEN), startedServices());
    }
}

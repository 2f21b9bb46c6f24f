/*
 * Robolectric tests of what happens on each screen-off. setUp seeds sdk_key, app_name and a
 * frequency limit of 10, then creates NewscreenService. screenOff sends ACTION_SCREEN_OFF and
 * drains the main looper so the handlers have run before any assertion. The tests cover counting
 * screen-offs up to the limit, fetching the ad page once and caching it in html_str and html_url,
 * showing it in NewscreenActivity, doing nothing when offline, and how display and miss broadcasts
 * pass the turn between this app and OTHER_PACKAGE through total_freq, next_freq and next_package.
 */
package com.velnorio.newscreen_sdk;

import static com.velnorio.newscreen_sdk.SdkTestSupport.KEY;
import static com.velnorio.newscreen_sdk.SdkTestSupport.OTHER_PACKAGE;
import static com.velnorio.newscreen_sdk.SdkTestSupport.app;
import static com.velnorio.newscreen_sdk.SdkTestSupport.requests;
import static com.velnorio.newscreen_sdk.SdkTestSupport.settings;
import static com.velnorio.newscreen_sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.velnorio.newscreen_sdk.AD.NewscreenActivity;
import com.velnorio.newscreen_sdk.Service.NewscreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewscreenReceiverTest {
    private static final String OURS = "com.velnorio.newscreen_sdk";

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startServer();
        settings().edit().putString("sdk_key", KEY).putString("app_name", "Host App").putInt("frequency_limit", 10).apply();
        // The service is created before any screen-off, since screen-off handling is set up when
        // it starts.
        Robolectric.buildService(NewscreenService.class).create();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer();
    }

    private void screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recent broadcast whose type extra matches, or null if there is none.
     */
    private Intent lastBroadcast(String type) {
        Intent last = null;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (type.equals(i.getStringExtra("type"))) last = i;
        }
        return last;
    }

    @Test
    public void nthScreenOffFetchesCachesAndShowsTheAdPage() throws Exception {
        // With a limit of 2, the first two screen-offs show nothing and neither fetches; the third
        // starts the ad.
        settings().edit().putInt("frequency_limit", 2).apply();
        screenOff();
        screenOff();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(requests().contains("pg=main"));

        screenOff();
        // The page is fetched off the main thread, so the test polls until the activity start is
        // recorded.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(NewscreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ns", started.getStringExtra("from"));
        String html = settings().getString("html_str", "");
        // More than 1000 characters is the same length the sharing test seeds with its
        // 1001-character page.
        assertTrue(html.length() > 1000 && html.contains("(sdk_key test-key)"));
        // The stored base URL carries the app name form-encoded, so "Host App" appears as
        // Host+App.
        assertTrue(settings().getString("html_url", "").contains("index.php?pg=main&sdk_key=test-key&app_name=Host+App"));

        NewscreenActivity activity = Robolectric.buildActivity(NewscreenActivity.class, started).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(findWebView(activity)).getLastLoadDataWithBaseURL();
        assertEquals(html, page.data);
        assertEquals(settings().getString("html_url", ""), page.baseUrl);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        // the cached page is shown again without a fetch
        int fetches = requests().split("pg=main", -1).length;
        // Puts the counter at the threshold so the very next screen-off is due to show.
        settings().edit().putInt("total_freq", settings().getInt("next_freq", 2)).apply();
        screenOff();
        assertEquals("ns", shadowOf(app()).getNextStartedActivity().getStringExtra("from"));
        assertEquals(fetches, requests().split("pg=main", -1).length);
    }

    static WebView findWebView(android.app.Activity activity) {
        return activity.findViewById(activity.getResources().getIdentifier("newscreen_web_view", "id", activity.getPackageName()));
    }

    @Test
    public void offlineScreenOffShowsNothing() {
        // The counter is already at the limit, so only the missing network keeps the ad and the
        // fetch from happening.
        settings().edit().putInt("total_freq", 10).apply();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        screenOff();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(requests().contains("pg=main"));
    }

    @Test
    public void displayAndMissBroadcastsShareTheLockScreenBetweenApps() {
        // Marks both packages' lock-screen services as running, so the rotation includes two apps.
        SdkTestSupport.runningNewscreenServices(OURS, OTHER_PACKAGE);
        app().sendBroadcast(new Intent("com.velnorio.newscreen.NEWSCREEN_BROADCAST_DATA"));
        Intent announce = new Intent("com.velnorio.newscreen.NEWSCREEN_BROADCAST_DATA");
        // The other app announces the same limit of 10.
        announce.putExtra("type", "send_freq").putExtra("package", OTHER_PACKAGE).putExtra("frequency_limit", 10);
        app().sendBroadcast(announce);
        // A 1001-character page stamped with the current minute (yyMMddHHmm) lets the due
        // screen-off show the cached page without fetching.
        String now = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(new Date());
        settings().edit().putString("html_str", new String(new char[1001]).replace('\0', 'x'))
                .putString("clear_html_time", now).putInt("total_freq", 10).apply();

        // our turn: the ad shows, then the display broadcast picks who comes next
        screenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent display = lastBroadcast("display");
        // ns_arr lists the packages in order, and ns_lotation_arr holds each one's show count: [1,
        // 0] after our first show.
        assertEquals(Arrays.asList(OURS, OTHER_PACKAGE), display.getStringArrayListExtra("ns_arr"));
        assertEquals(Arrays.asList(1, 0), display.getIntegerArrayListExtra("ns_lotation_arr"));
        assertEquals(OURS, settings().getString("next_package", ""));
        // After a show the counter restarts at 1, and the threshold stays 10 while it is still our
        // turn.
        assertEquals(1, settings().getInt("total_freq", 0));
        assertEquals(10, settings().getInt("next_freq", 0));

        settings().edit().putInt("total_freq", 10).apply();
        screenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After our second show the counts are [1, 1]. The turn passes to OTHER_PACKAGE, and
        // next_freq grows by one limit, from 10 to 20.
        assertEquals(Arrays.asList(1, 1), lastBroadcast("display").getIntegerArrayListExtra("ns_lotation_arr"));
        assertEquals(OTHER_PACKAGE, settings().getString("next_package", ""));
        assertEquals(20, settings().getInt("next_freq", 0));

        // the other app's turn: we only count, until it is missed and the first app takes it back
        shadowOf(app()).clearNextStartedActivities();
        screenOff();
        // During the other app's turn a screen-off only advances the counter, here to 12, and no
        // activity starts.
        assertEquals(12, settings().getInt("total_freq", 0));
        assertNull(shadowOf(app()).getNextStartedActivity());
        // 21 is past the next_freq of 20, so the other app's turn counts as missed. A miss
        // broadcast hands the turn to the first package, the counter resets to 0 and the threshold
        // returns to 10.
        settings().edit().putInt("total_freq", 21).apply();
        screenOff();
        assertEquals(OURS, lastBroadcast("miss").getStringExtra("next_package"));
        assertEquals(OURS, settings().getString("next_package", ""));
        assertEquals(0, settings().getInt("total_freq", -1));
        assertEquals(10, settings().getInt("next_freq", 0));
    }
}

/*
 * Robolectric tests that call NewscreenAPI's GetSetting and SendAppInfo against the SdkTestSupport
 * server and record every Message delivered to a main-looper Handler. They check what GetSetting
 * posts, stores and broadcasts on a successful reply. They also check that a refused key leaves
 * messages, preferences and broadcasts untouched. A third test has one instance answer two
 * requests and then lets the notification query window close.
 */
package com.velnorio.newscreen_sdk;

import static com.velnorio.newscreen_sdk.SdkTestSupport.KEY;
import static com.velnorio.newscreen_sdk.SdkTestSupport.app;
import static com.velnorio.newscreen_sdk.SdkTestSupport.requests;
import static com.velnorio.newscreen_sdk.SdkTestSupport.settings;
import static com.velnorio.newscreen_sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnorio.newscreen_sdk.API.NewscreenAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewscreenAPITest {
    private static final String SETTING_API = "http://api.mediahub.example/v7/api/app/ns_display.php?sdk_key=";
    private final List<Message> posted = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message after handleMessage returns, so a copy is kept.
            posted.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer();
    }

    @Test
    public void getSettingStoresPostsAndAnnouncesTheFrequency() throws Exception {
        // Set to 3 beforehand so the check below proves the reply overwrote it with the server's
        // 10.
        settings().edit().putInt("frequency_limit", 3).apply();

        new NewscreenAPI().GetSetting(SETTING_API + KEY, app(), handler);
        waitFor(() -> !posted.isEmpty());

        // The message's what and obj come straight from the reply, and obj matches the sc_seq
        // value stored below.
        assertEquals(101, posted.get(0).what);
        assertEquals("1", posted.get(0).obj);
        assertEquals(10, settings().getInt("frequency_limit", 0));
        assertEquals("1", settings().getString("sc_seq", ""));
        assertEquals(4, settings().getInt("ns_init_limit", 0));
        Intent sent = null;
        // Keeps the last send_freq broadcast, the one announcing this app's frequency limit and
        // package to other apps.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("send_freq".equals(i.getStringExtra("type"))) sent = i;
        }
        assertEquals(10, sent.getIntExtra("frequency_limit", 0));
        assertEquals(app().getPackageName(), sent.getStringExtra("package"));
    }

    @Test
    public void twoRepliesOnOneInstanceWithinTheNotificationWindow() throws Exception {
        NewscreenAPI api = new NewscreenAPI();
        api.SendAppInfo("http://api.mediahub.example/v7/api/app/ns_channel_app.php?type=insert&sdk_key=" + KEY
                + "&package_name=" + app().getPackageName(), app(), handler);
        api.GetSetting(SETTING_API + KEY, app(), handler);
        // Both replies must have been handled before the broadcast below is sent.
        waitFor(() -> posted.size() == 2);
        // A broadcast with no type extra. After the two-second window, other_notiscreen is still
        // false, so it was not taken as another app's noti_response.
        app().sendBroadcast(new Intent("com.velnorio.newscreen.NOTISCREEN_BROADCAST_DATA"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(settings().getBoolean("other_notiscreen", true));
    }

    @Test
    public void getSettingWithoutSuccessPostsAndStoresNothing() throws Exception {
        new NewscreenAPI().GetSetting(SETTING_API + "unknown-key", app(), handler);
        // First wait until the request reaches the server. Then sleep to let the reply finish off
        // the main thread, and idle the looper so anything it posted has run before the "nothing
        // happened" checks.
        waitFor(() -> requests().contains("unknown-key"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(posted.isEmpty());
        assertFalse(settings().contains("frequency_limit"));
        assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
    }
}

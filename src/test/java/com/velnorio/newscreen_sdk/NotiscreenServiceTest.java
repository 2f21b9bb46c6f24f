/*
 * Drives NotiscreenService against the local HTTP server that SdkTestSupport starts, and checks
 * the news notification it keeps in the foreground. The tests cover which title and image it
 * shows, how it rotates titles on the main looper while the screen is on, when it fetches the list
 * again, what its two buttons start and how it answers broadcasts from other apps. Each test
 * starts the server and stores the sdk key before building the service, then waits until the first
 * foreground notification exists. Views are found by inflating the notification's RemoteViews and
 * looking ids up by name.
 */
package com.velnorio.newscreen_sdk;

import static com.velnorio.newscreen_sdk.SdkTestSupport.KEY;
import static com.velnorio.newscreen_sdk.SdkTestSupport.OTHER_PACKAGE;
import static com.velnorio.newscreen_sdk.SdkTestSupport.app;
import static com.velnorio.newscreen_sdk.SdkTestSupport.requests;
import static com.velnorio.newscreen_sdk.SdkTestSupport.settings;
import static com.velnorio.newscreen_sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnorio.newscreen_sdk.AD.NewscreenActivity;
import com.velnorio.newscreen_sdk.Service.NotiscreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotiscreenServiceTest.ShadowResourcesStrippingAt.class)
public class NotiscreenServiceTest {
    /**
     * Kept so that a test can destroy the same service that setUp started.
     */
    private ServiceController<NotiscreenService> controller;
    private NotiscreenService service;

    /** Android strips the "@" of getIdentifier("@id/...") names; Robolectric does not. */
    @Implements(Resources.class)
    public static class ShadowResourcesStrippingAt extends ShadowResources {
        /**
         * The Resources instance this shadow is attached to; the reflector calls through to it.
         */
        @RealObject Resources resources;

        @Implementation
        protected int getIdentifier(String name, String defType, String defPackage) {
            // Removes one leading @ and passes the rest to the framework's own getIdentifier, so
            // @id/name becomes id/name; the @Direct reflector method runs the real implementation
            // instead of this shadow, so the call does not recurse.
            return reflector(ResourcesReflector.class, resources)
                    .getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            int getIdentifier(String name, String defType, String defPackage);
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startServer();
        settings().edit().putString("sdk_key", KEY).apply();
        // startCommand(0, 1) delivers onStartCommand with flags 0 and start id 1 after onCreate;
        // the key is stored first because the titles the server returns carry it.
        controller = Robolectric.buildService(NotiscreenService.class).create().startCommand(0, 1);
        service = controller.get();
        // waitFor keeps idling the main looper, so results posted from background threads can
        // arrive before the first assertion.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer();
    }

    private View shown() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a fresh view under a FrameLayout parent;
        // each call reads the latest foreground notification, so repeated calls follow the
        // rotation.
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    private View view(View root, String name) {
        // Ids are looked up by name, as type id in the app's package, which goes through the
        // shadow above.
        return root.findViewById(app().getResources().getIdentifier(name, "id", app().getPackageName()));
    }

    private String title() {
        return ((TextView) view(shown(), "notiscreen_noti_tv")).getText().toString();
    }

    private void idleFor(int seconds) {
        // Adds 100 ms past the whole seconds so that work due exactly at the boundary runs:
        // idleFor(20) advances the main looper clock by 20.1 s and idleFor(0) by 0.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
    }

    @Test
    public void newsRotatesWhileTheScreenIsOnAndTheListIsRefreshedAtItsEnd() throws Exception {
        // The server builds titles from the sdk key, so News 1 for test-key is the first of its
        // three items.
        assertEquals("News 1 for test-key", title());
        assertEquals(View.VISIBLE, view(shown(), "notiscreen_noti_img_view").getVisibility());
        assertTrue(requests().contains("news.png?id=1"));

        // After the looper runs, the title is expected to reach News 2; waitFor keeps idling until
        // it does, or fails after 20 s.
        idleFor(0);
        waitFor(() -> title().equals("News 2 for test-key"));

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With the screen off, 20.1 s of looper time passes and the title must not change.
        idleFor(20);
        assertEquals("News 2 for test-key", title());

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(5);
        waitFor(() -> title().equals("News 3 for test-key"));
        // Counts list requests in the log: split with limit -1 keeps a trailing empty part, so two
        // matches give three parts and 3 - 1 = 2, meaning the first load plus one more by the time
        // the third and last item shows.
        assertEquals(2, requests().split("nt_contents.php", -1).length - 1);
    }

    @Test
    public void rotationStopsWhileSwitchedOffAndResumesOnTheNextScreenOn() throws Exception {
        // With is_notiscreen false, running the due work leaves the first title in place, unlike
        // the first test, where the same step moves to News 2.
        settings().edit().putBoolean("is_notiscreen", false).apply();
        idleFor(0);
        assertEquals("News 1 for test-key", title());

        settings().edit().putBoolean("is_notiscreen", true).apply();
        // Rotation is expected to come back once the flag is on again and a screen-on broadcast
        // arrives.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(5);
        waitFor(() -> title().equals("News 2 for test-key"));
    }

    @Test
    public void aStoppedServiceStopsRotatingAndAStickyRestartListensAgain() throws Exception {
        controller.destroy();
        // After destroy, 20.1 s of looper time passes; the service is expected to have left the
        // foreground and stored noti_cnt as 1.
        idleFor(20);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, settings().getInt("noti_cnt", -1));

        NotiscreenService restarted = Robolectric.buildService(NotiscreenService.class).create().get();
        // Android passes a null intent when it restarts a START_STICKY service, so this call acts
        // like such a restart, with start id 2.
        restarted.onStartCommand(null, 0, 2);
        Intent query = new Intent("com.velnorio.newscreen.NOTISCREEN_BROADCAST_DATA");
        app().sendBroadcast(query.putExtra("type", "noti_query").putExtra("package", OTHER_PACKAGE));
        shadowOf(Looper.getMainLooper()).idle();
        // getBroadcastIntents records every broadcast in order, including the test's own query, so
        // the reply is read from the last entry.
        Intent reply = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("noti_response", reply.getStringExtra("type"));
    }

    @Test
    public void buttonsOpenTheArticleAndTheSettingsPage() {
        // The click goes through the inflated view; getNextStartedActivity then takes the oldest
        // started activity off Robolectric's queue.
        view(shown(), "notiscreen_noti_article_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent article = shadowOf(app()).getNextStartedActivity();
        assertEquals(NewscreenActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("nt", article.getStringExtra("from"));
        // The article URL is that of the item on display, here item 1 from the server.
        assertTrue(article.getStringExtra("adUrl").endsWith("news.php?id=1"));

        view(shown(), "notiscreen_noti_more_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent more = shadowOf(app()).getNextStartedActivity();
        assertEquals("nt_setting", more.getStringExtra("from"));
        // The settings URL is expected to carry the nt_use, ns_use, sdk_key and is_lockscreen
        // values; the app_name value between them is not checked.
        assertTrue(more.getStringExtra("adUrl").contains("setting/index.php?nt_use=Y&ns_use=Y&app_name="));
        assertTrue(more.getStringExtra("adUrl").contains("&sdk_key=test-key&is_lockscreen=Y"));
    }

    @Test
    public void offlineButtonsToastAndForeignTokensAreIgnored() {
        Intent foreign = new Intent("com.velnorio.newscreen.NOTISCREEN_BROADCAST_DATA_START_ACTIVITY");
        // A start request whose noti_token the service did not issue is expected to start nothing.
        foreign.putExtra("adUrl", "http://example.invalid/").putExtra("from", "nt").putExtra("noti_token", "forged");
        app().sendBroadcast(foreign);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // With no active network, the article button is expected to show the network-error toast
        // rather than start an activity.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(shown(), "notiscreen_noti_article_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("네트워크 연결 상태가 좋지 않습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersAnotherAppsNotificationQuery() {
        // A query with no type or package goes first; the later assertions still expect the reply
        // to the real query to be the last broadcast.
        app().sendBroadcast(new Intent("com.velnorio.newscreen.NOTISCREEN_BROADCAST_DATA"));
        Intent query = new Intent("com.velnorio.newscreen.NOTISCREEN_BROADCAST_DATA");
        query.putExtra("type", "noti_query").putExtra("package", OTHER_PACKAGE);
        app().sendBroadcast(query);
        shadowOf(Looper.getMainLooper()).idle();

        Intent reply = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("noti_response", reply.getStringExtra("type"));
        // The reply names this app's own package.
        assertEquals(app().getPackageName(), reply.getStringExtra("package"));
    }
}

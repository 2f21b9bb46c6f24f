/*
 * Robolectric tests of the ad screen. The first launches NewscreenActivity with from=nt and an
 * adUrl, then checks the URL load, that the lock-screen flag is absent, and a full pull-to-refresh
 * cycle. The second feeds raw touch events to NewscreenSwipeRefreshLayout to show that a vertical
 * pull is intercepted while a horizontal move leaves the whole gesture to the child.
 */
package com.velnorio.newscreen_sdk;

import static com.velnorio.newscreen_sdk.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.velnorio.newscreen_sdk.AD.NewscreenActivity;
import com.velnorio.newscreen_sdk.CustomFunction.NewscreenSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NewscreenActivityTest {

    @Test
    public void showsAdUrlAndPullReloadsIt() throws Exception {
        Intent intent = new Intent(app(), NewscreenActivity.class)
                .putExtra("from", "nt").putExtra("adUrl", "http://api.mediahub.example/v7/news.php?id=1");
        NewscreenActivity activity = Robolectric.buildActivity(NewscreenActivity.class, intent).setup().get();
        WebView web = NewscreenReceiverTest.findWebView(activity);
        assertEquals("http://api.mediahub.example/v7/news.php?id=1", shadowOf(web).getLastLoadedUrl());
        // Masking the window flags with FLAG_SHOW_WHEN_LOCKED gives 0, so the flag is not set for
        // nt.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // The layout file nests the WebView directly in the swipe layout, so its parent is the
        // refresh view.
        NewscreenSwipeRefreshLayout layout = (NewscreenSwipeRefreshLayout) web.getParent();
        // The listener registered by setOnRefreshListener lives in a private SwipeRefreshLayout
        // field. Reading it by reflection lets the test trigger a refresh without a real drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turned on first so the test can see onPageFinished switch it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Robolectric does not finish page loads by itself, so the test calls the client's
        // callback directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://api.mediahub.example/v7/news.php?id=1");
        assertFalse(layout.isRefreshing());
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are the same instant, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void pullIsTakenButHorizontalSwipesPassThrough() {
        NewscreenSwipeRefreshLayout layout = new NewscreenSwipeRefreshLayout(app(), null);
        layout.addView(new View(app()));

        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        // A 200 px move straight down from the down point is taken as a pull.
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 300)));

        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A 200 px move sideways is declined and left to the child view.
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 100)));
        // once declined, the rest of that gesture stays with the child
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 400)));
    }
}

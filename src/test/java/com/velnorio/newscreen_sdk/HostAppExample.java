package com.velnorio.newscreen_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The README's example: plays the host app under Robolectric, which is the host here. Kept out of
 * the default test run; start the stand-in server first, then
 * mvn -q test -Dtest=HostAppExample -Dsdk.key=KEY -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Application appContext = (Application) RuntimeEnvironment.getApplication().getApplicationContext();
        String[] result = new String[1];
        NewscreenAD ad = new NewscreenAD(appContext);
        ad.setInitCallback((success, message) -> result[0] = message);
        ad.init(System.getProperty("sdk.key", ""));
        SdkTestSupport.waitFor(() -> result[0] != null);
        System.out.println("init: " + result[0]);

        // the SDK waits a second for another app's notification before it asks for its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Set<String> running = new HashSet<>();
        for (Intent i; (i = shadowOf(appContext).getNextStartedService()) != null; ) {
            if (!running.add(i.getComponent().getClassName())) continue;
            Class<? extends Service> service = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, i).create().startCommand(0, 1);
            System.out.println("running: " + service.getSimpleName());
        }
    }
}

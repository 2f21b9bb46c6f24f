/*
 * Checks with Robolectric how NewscreenService behaves over its life: on create it posts a
 * foreground notification, starts NewscreenForeGroundService, registers screen and SDK broadcast
 * receivers and broadcasts its frequency. On destroy it leaves a restart alarm, and on boot it
 * starts the services the saved flags allow. Settings are written into the shared preferences from
 * SdkTestSupport before the service is built. startedServices() drains Robolectric's
 * started-service queue, so each call sees only the services started since the previous call.
 */
package com.velnorio.newscreen_sdk;

import static com.velnorio.newscreen_sdk.SdkTestSupport.app;
import static com.velnorio.newscreen_sdk.SdkTestSupport.settings;
import static com.velnorio.newscreen_sdk.SdkTestSupport.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnorio.newscreen_sdk.Service.NewscreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewscreenServiceTest {
    /**
     * Order matters: assertEquals on lists compares element by element, so the services must be
     * started NewscreenService first, then NotiscreenService.
     */
    private static final List<String> BOTH = Arrays.asList(
            "com.velnorio.newscreen_sdk.Service.NewscreenService", "com.velnorio.newscreen_sdk.Service.NotiscreenService");

    /**
     * Reads the shadow of the application's AlarmManager so a test can see which alarm is
     * scheduled next.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void createdServiceGoesForegroundListensAndAnnouncesItsFrequency() {
        // Stored before create, because the announced value checked below comes from it.
        settings().edit().putInt("frequency_limit", 12).apply();
        // create() runs onCreate only; no start command is delivered.
        NewscreenService service = Robolectric.buildService(NewscreenService.class).create().get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(Arrays.asList("com.velnorio.newscreen_sdk.Service.NewscreenForeGroundService"), startedServices());
        boolean screenOff = false, screenOn = false, sdk = false;
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            screenOff |= w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
            screenOn |= w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON);
            sdk |= w.intentFilter.hasAction("com.velnorio.newscreen.NEWSCREEN_BROADCAST_DATA");
        }
        assertTrue(screenOff && screenOn && sdk);
        // Index 0: the frequency broadcast is expected to be the first broadcast the service
        // sends.
        Intent sent = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("send_freq", sent.getStringExtra("type"));
        // a limit that is not a multiple of 5 is announced as 5
        assertEquals(5, sent.getIntExtra("frequency_limit", 0));
    }

    @Test
    public void destroyedServiceLeavesTheRestartAlarmThatBringsItBack() throws Exception {
        ServiceController<NewscreenService> controller = Robolectric.buildService(NewscreenService.class).create();
        // A live service has no restart alarm; one is expected only after destroy.
        assertNull(alarms().getNextScheduledAlarm());
        controller.destroy();
        assertEquals("com.velnorio.newscreen_sdk.Service.NewscreenForeGroundService",
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Drains the start queue, so the check after the alarm sees only the services the alarm
        // started.
        startedServices();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm's PendingIntent saves an intent with the restart action; sending it and idling
        // the main looper delivers that intent and runs whatever it starts.
        assertEquals("ACTION.RESTART.NewscreenService", shadowOf(alarm.operation).getSavedIntent().getAction());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BOTH, startedServices());

        // created again, the service takes its alarm back
        Robolectric.buildService(NewscreenService.class).create();
        assertNull(alarms().getNextScheduledAlarm());
        // Empties the queue again, so the last check counts only what the second send starts.
        startedServices();

        // after stopAd the flags are off: the alarm starts nothing
        new NewscreenAD(app()).stopAd();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void bootStartsTheServicesTheFlagsAllow() {
        // With nt_use set to N, the boot broadcast is expected to start only NewscreenService, the
        // first entry of BOTH.
        settings().edit().putString("nt_use", "N").apply();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BOTH.subList(0, 1), startedServices());
    }
}

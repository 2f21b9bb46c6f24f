package com.velnorio.newscreen_sdk.Service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

/**
 * Keeps the lock-screen service in the foreground. NewscreenService.onCreate calls
 * startForeground(this) and then starts this service, which does the same for itself;
 * NewscreenService.onDestroy stops it.
 */
public class NewscreenForeGroundService extends Service {

    private static final int NOTI_ID = 1220;

    public static void startForeground(Service service) {
        int icon_id = service.getResources().getIdentifier("notiscreen_icon", "drawable", service.getPackageName());
        Notification notification = new NotificationCompat.Builder(service)
                .setSmallIcon(icon_id)
                .build();
        service.startForeground(NOTI_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(this);
    }
}

/*
 * Starts the lock-screen service and the notification-screen service when the restart-alarm action
 * or the boot-completed action arrives, each gated by flags read from the SDK's private settings
 * preferences. The restart action is the one NewscreenService schedules from onDestroy, so this
 * receiver closes its self-restart loop; any other action starts nothing.
 */
package com.velnorio.newscreen_sdk.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velnorio.newscreen_sdk.Const.NewscreenConst;
import com.velnorio.newscreen_sdk.CustomFunction.NSLog;

public class NewscreenRestartService extends BroadcastReceiver {

    private String TAG = NewscreenRestartService.class.getSimpleName ();
    private NewscreenConst Const = new NewscreenConst();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing keys count as enabled, except other_notiscreen, which defaults to false.
        SharedPreferences pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);

        //잠금화면 사용유무
        boolean is_lockscreen = pref.getBoolean("is_lockscreen", true);
        //푸쉬 사용유무
        boolean is_notiscreen = pref.getBoolean("is_notiscreen", true);
        //타 앱에서 푸쉬 사용유무
        boolean other_notiscreen =  pref.getBoolean("other_notiscreen", false);
        //뉴스크린 사용 유무
        String ns_use = pref.getString("ns_use", "Y");
        // 노티스크린 사용유무
        String nt_use = pref.getString("nt_use", "Y");

        NSLog.d(TAG, "리스타트 : " + intent.getAction() + " is_lockscreen:"+is_lockscreen+"+"+ns_use);
        NSLog.d(TAG, "리스타트 : " + intent.getAction() + " is_notiscreen:"+is_notiscreen+"+"+nt_use);

        // Both the boolean flag and the string flag must agree; the string comparison is
        // case-sensitive, so a stored "y" or "N" keeps NewscreenService stopped.
        if (is_lockscreen && ns_use.equals("Y")) {
            // 알람 메니져의 재시작 요청이 왔을 때
            if(intent.getAction().equals("ACTION.RESTART.NewscreenService")) {
                Intent i = new Intent(context, NewscreenService.class);
                context.startService(i);
            }
            // 폰이 재부팅 할때
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                Intent i = new Intent(context, NewscreenService.class);
                context.startService(i);
            }
        }

        // The notification screen also stays off while other_notiscreen is true; for example
        // is_notiscreen=true, nt_use="Y", other_notiscreen=true starts nothing here.
        if (is_notiscreen && nt_use.equals("Y") && !other_notiscreen) {
            // 알람 메니져의 재시작 요청이 왔을 때
            if(intent.getAction().equals("ACTION.RESTART.NewscreenService")) {
                Intent i = new Intent(context, NotiscreenService.class);
                context.startService(i);
            }
            // 폰이 재부팅 할때
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                Intent i = new Intent(context, NotiscreenService.class);
                context.startService(i);
            }
        }

    }
}

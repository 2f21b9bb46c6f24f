/*
 * Keeps a lock-screen service running and able to come back after it is destroyed. onCreate
 * cancels any pending restart alarm, registers a receiver for screen on/off and the SDK's data
 * action, moves to the foreground through NewscreenForeGroundService and broadcasts the frequency
 * limit once. onDestroy reverses this and schedules a repeating alarm that sends the restart
 * action to NewscreenRestartService, which starts this service again if the settings allow; the
 * next onCreate then cancels that alarm. The alarm and its cancellation must build equal
 * PendingIntents for the cancel to find it.
 */
package com.velnorio.newscreen_sdk.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;

import com.velnorio.newscreen_sdk.Const.NewscreenConst;
import com.velnorio.newscreen_sdk.CustomFunction.NSLog;

public class NewscreenService extends Service {

    private String TAG = NewscreenService.class.getSimpleName();
    private NewscreenReceiver mReceiver = null;
    private NewscreenConst Const = new NewscreenConst();

    // 카운트다운 타이머 전체 시간 (약 16분)
    private static final int MILLISINFUTURE = 1000 * 1000;
    private static final int COUNT_DOWN_INTERVAL = 1000;
    /**
     * Created by countDownTimer() and started by initData(); null until countDownTimer() has run.
     */
    private CountDownTimer countDownTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 뉴스크린 서비스가 계속 자동으로 실행되게 한다.
        unregisterRestartAlarm();

        //Receiver 를 계속 재실행한다 (스크린이 ON OFF 시에 계속 송출해줘야 함)
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Listening for its own data action means the receiver registered here also gets the
        // send_freq broadcast sent at the end of onCreate, because registration happens before
        // that broadcast.
        theFilter.addAction(Const.getNEWSCREEN_BROADCAST_DATA());

        this.mReceiver = new NewscreenReceiver();
        registerReceiver(mReceiver, theFilter);

        // 포그라운드 서비스로 전환
        NewscreenForeGroundService.startForeground(this);

        Intent localIntent = new Intent(this, NewscreenForeGroundService.class);
        startService(localIntent);

        // 실행될 때 한번 브로드캐스트를 날린다
        SendBroadcast(getApplicationContext(), "send_freq");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() == null && mReceiver == null) {
                this.mReceiver = new NewscreenReceiver();
                IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                registerReceiver(mReceiver, theFilter);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initData() {
        countDownTimer();
        countDownTimer.start();
    }

    /**
     * Only builds the timer; once started it ticks every second for 1,000,000 ms and merely logs,
     * and nothing runs until start() is called as initData does.
     */
    public void countDownTimer() {

        this.countDownTimer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                NSLog.d(TAG, "onTick");
            }

            @Override
            public void onFinish() {
                NSLog.d(TAG, "onFinish");
            }
        };
    }

    private void registerRestartAlarm() {
        NSLog.d(TAG, "registerRestartAlarm");

        Intent intent = new Intent(NewscreenService.this, NewscreenRestartService.class);
        intent.setAction("ACTION.RESTART.NewscreenService");
        // Request code 0, the same component and the same action make this PendingIntent equal to
        // the one built in unregisterRestartAlarm, so the cancel there removes this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(NewscreenService.this, 0, intent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1000; // 1초 뒤에 알람

        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device; the alarm first
        // fires one second from now and then repeats every 1000 ms until cancelled.
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // 알람 등록
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000, sender);
    }

    private void unregisterRestartAlarm() {
        NSLog.d(TAG, "unregisterRestartAlarm");

        Intent intent = new Intent(NewscreenService.this, NewscreenRestartService.class);
        intent.setAction("ACTION.RESTART.NewscreenService");
        PendingIntent sender = PendingIntent.getBroadcast(NewscreenService.this, 0, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // 알람 해제
        am.cancel(sender);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NSLog.d(TAG, "서비스 온디스트로이");
        // Scheduled before teardown so a destroyed service is revived through
        // NewscreenRestartService; the receiver is unregistered only if one was created.
        registerRestartAlarm();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        Intent localIntent = new Intent(this, NewscreenForeGroundService.class);
        stopService(localIntent);
    }

    private void SendBroadcast(Context context, String type) {
        //브로드 캐스트로 데이터 보내주기
        Intent intent = new Intent(Const.getNEWSCREEN_BROADCAST_DATA());
        intent.putExtra("type", type);
        if (type.equals("send_freq")) {

            SharedPreferences pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
            // Falls back to the constant default when the key is absent.
            int frequency_limit = pref.getInt("frequency_limit", Const.getFREQUENCY_LIMIT());

            //5로 나눠지지 않는 경우 5로 고정
            if (frequency_limit % 5 != 0) {
                frequency_limit = 5;
            }
            intent.putExtra("frequency_limit", frequency_limit);
            intent.putExtra("package", context.getPackageName());
        }
        context.sendBroadcast(intent);
    }
}

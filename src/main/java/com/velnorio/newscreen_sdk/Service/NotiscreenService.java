/*
 * Cycles news headlines through one foreground notification while the screen is on and no call is
 * active. onStartCommand reads the stored SDK key, registers NotiReceiver for screen events and
 * the SDK's own broadcasts, and requests the news list through NewscreenAPI, whose reply arrives
 * in mHandler. mHandler replaces news_arr, records the load time, may clear the image cache and
 * starts StartNoti. StartNoti picks the item at the stored noti_cnt index and takes its image from
 * the LRU cache or downloads it with ShowNotification; ShowNotiAfterDownImage then posts the
 * notification and schedules the next StartNoti, with the is_screen_on and prev_load_complete
 * flags gating this chain.
 */
package com.velnorio.newscreen_sdk.Service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velnorio.newscreen_sdk.AD.NewscreenActivity;
import com.velnorio.newscreen_sdk.API.NewscreenAPI;
import com.velnorio.newscreen_sdk.API.NotiscreenNewsData;
import com.velnorio.newscreen_sdk.Const.NewscreenConst;
import com.velnorio.newscreen_sdk.CustomFunction.NSLog;
import com.velnorio.newscreen_sdk.CustomFunction.NewscreenNetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class NotiscreenService extends Service {
	private String TAG = NotiscreenService.class.getSimpleName();
	private NotiReceiver noti_receiver = null;
	private NewscreenConst Const = new NewscreenConst();
	/**
	 * Replaced as a whole by mHandler when a non-empty list arrives and never cleared, so an empty
	 * list means nothing has loaded yet in this service instance.
	 */
	private ArrayList<NotiscreenNewsData> news_arr = new ArrayList<NotiscreenNewsData>();
    /**
     * Set by NotiReceiver on screen off and on. StartNoti returns early while it is false, which
     * ends the rotation chain until the next screen-on starts it again.
     */
    private boolean is_screen_on = true;
    /**
     * Starts true so that the first StartNoti of this instance can take the gate.
     */
    private boolean prev_load_complete = true;
    private String sdk_key = "";
    private final String noti_token = UUID.randomUUID().toString();
    private KeyguardManager km = null;
    private KeyguardManager.KeyguardLock keyLock = null;
    private CountDownTimer countDownTimer;
    //카운트 다운 최대 시간
    private static final int MILLISINFUTURE = 1000*1000;

    //카운트 다운 간격
    private static final int COUNT_DOWN_INTERVAL = 1000;
	/**
	 * Created lazily in onStartCommand, keyed by news id and measured in bytes through sizeOf.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
    	return null;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
        NSLog.d(TAG, "서비스 온크레이트");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NSLog.d(TAG, "서비스 온스타트커맨드");
        // The key is reread on every start command. A missing key gives an empty string, which is
        // still appended to the request URL.
        SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
        sdk_key = pref.getString("sdk_key", "");
        
        if(intent == null || intent.getAction() == null){
	        // The receiver is registered only once, from an action-less start intent or the null
	        // intent of a sticky restart. The receiver is released in onDestroy.
	        if (noti_receiver == null) {
	        	/***** 브로드캐스트 리시버 생성 *****/
	            noti_receiver = new NotiReceiver();
	            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	            filter.addAction(Intent.ACTION_SCREEN_OFF); // 화면 꺼졌을 때 방송
	            filter.addAction(Const.getNOTISCREEN_BROADCAST_DATA());
	            filter.addAction(Const.getNOTISCREEN_BROADCAST_DATA_START_ACTIVITY());
	            registerReceiver(noti_receiver, filter);
	        }
        }

        // News is fetched only when the list is empty, so repeated start commands do not refetch.
        // The reply goes to mHandler, which starts the rotation.
        NSLog.d(TAG, "뉴스 사이즈 : " + news_arr.size());
        //ArrayList가 비어 있으면 뉴스를 가져옴
        if (news_arr.size() < 1) {
            // 서버에서 전체 뉴스를 가져옴
            String param = Const.getNOTISCREEN_NEWS_API();
            param = param + "?type=list";
            param = param + "&sdk_key=" + this.sdk_key;
            //Get Data...
            NewscreenAPI api = new NewscreenAPI();
            api.GetNotiData(param, getApplicationContext(), mHandler);
        }

        //이미지 캐시생성
        int memClass = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // The cache gets a tenth of the app's memory class, in bytes. For example, a memory class
        // of 64 gives 1024*1024*64/10 = 6,710,886 bytes.
        int cacheSize = 1024 * 1024 * memClass / 10;
        // Created once, so later start commands keep the existing cache and its bitmaps.
        if(mMemoryCache == null) {
            NSLog.d(TAG, "서비스 온스타트 캐시  null / size : " + cacheSize);
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entries are weighed by byte count, so the limit caps total bitmap memory
                    // rather than the number of entries.
                    return bitmap.getByteCount();
                }
            };
        }

        return super.onStartCommand(intent, flags, startId);
    }
    
    private void initData(){

        countDownTimer();
        countDownTimer.start();

    }

    public void countDownTimer(){
        countDownTimer = new CountDownTimer(MILLISINFUTURE,COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                //매 1초마다 불려진다
                NSLog.d(TAG, "onTick");
            }

            @Override
            public void onFinish() {
                //카운트 다운 완료시
                NSLog.d(TAG, "onFinish");
            }
        };
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        NSLog.d(TAG, "서비스 온디스트로이");
		// 리시버 해제
		if(noti_receiver != null)
			unregisterReceiver(noti_receiver);
		// The call-state listener is detached separately because unregistering the receiver does
		// not remove its TelephonyManager registration.
		if(noti_receiver != null && noti_receiver.telephonyManager != null)
			noti_receiver.telephonyManager.listen(noti_receiver.phoneListener, PhoneStateListener.LISTEN_NONE);
		// 대기 중인 노티 순환 제거
		mHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Gate against two rotation chains running at once. It is cleared here and set again only on
     * an index miss below or by the delayed runnable in ShowNotiAfterDownImage.
     */
    private void StartNoti(int rolling_time) {
    	// Returns without changing any state while the screen is off or another chain holds the
    	// gate.
    	if(this.is_screen_on == false || this.prev_load_complete == false)
    		return;
    	
    	this.prev_load_complete = false;
    	
    	NotiscreenNewsData news = null;
    	
		SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		// The index is kept in preferences, so the rotation position survives a restart. It can
		// exceed a newer, shorter list, which the catch below handles.
		int noti_cnt = pref.getInt("noti_cnt", 0);
		try {
			// Example: a stored index of 7 with a 5-item list throws. The index resets to 0 and
			// the gate reopens, but nothing is scheduled, so the next screen-on or data load
			// restarts from item 0.
			news = this.news_arr.get(noti_cnt);
		} catch (IndexOutOfBoundsException e) {
			// Index 오류 발생시 0으로 초기화하고, 그냥 종료
			editor.putInt("noti_cnt", 0);
			editor.apply();
			this.prev_load_complete = true;
			return;
		}
		NSLog.d(TAG, "순서 : " + noti_cnt + " / " + news.getNews_id() + " / " + news.getTitle() + " :: "+mMemoryCache.size());

		// 이미지 캐시
		Bitmap bitmap_img = getBitmapFromMemCache(news.getNews_id());
        if (bitmap_img == null) {
			NSLog.d(TAG, "캐시 없음");
        	// On a cache miss the image is downloaded off the main thread and the notification is
        	// posted in onPostExecute. The gate stays closed until the delayed runnable after
        	// that.
        	new ShowNotification(getApplicationContext(), rolling_time).execute(news.getNews_id(), news.getTitle(), news.getNews_url(), news.getImg_url());
        } else {
			NSLog.d(TAG, "캐시 있음!!");
            // On a cache hit the notification is posted at once with the cached bitmap.
            ShowNotiAfterDownImage(bitmap_img, news.getNews_id(), news.getTitle(), news.getNews_url(), rolling_time);
        }
		
		// The index advances before an asynchronous show finishes. Reaching the end of the list
		// and stale data both reset it to 0 and request a fresh list; for example, index 3 of 4
		// items becomes 4 and wraps.
		noti_cnt++;
		if (noti_cnt >= this.news_arr.size() || NeedRefreshNotiData()) {
			noti_cnt = 0;
			// 서버에서 전체 뉴스를 가져옴
		    String param = Const.getNOTISCREEN_NEWS_API();
		    param = param + "?type=list";
		    param = param + "&sdk_key=" + this.sdk_key;
			//Get Data...
	    	NewscreenAPI api = new NewscreenAPI();
	    	// The reply reaches mHandler. It starts a new chain only if the old list had at most
	    	// one item; otherwise the running chain reads the new list from index 0.
	    	api.GetNotiData(param, getApplicationContext(), mHandler);
		}
		
		// apply() writes to disk asynchronously but updates the in-memory preferences at once, so
		// the next StartNoti sees the new index.
		editor.putInt("noti_cnt", noti_cnt);
		editor.apply();
    }
    
    /**
     * Builds the current time as an integer yyMMddHH stamp and compares it with the stored load
     * stamp plus NT_DATA_REFRESH_TIME, added directly to that integer. A missing stamp reads as 0,
     * so a refresh is due at once. Any failure while formatting or parsing is swallowed and
     * reports no refresh.
     */
    private boolean NeedRefreshNotiData() {
		boolean needs = false;
		
		SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
    	int prev_time = pref.getInt("get_noti_data_time", 0) + Const.getNT_DATA_REFRESH_TIME();
    	try {
    	    // get Date 클래스 객체 생성
    	    Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHH", Locale.getDefault());
			int cur_time = Integer.parseInt(dateFormat.format(date));
			if (cur_time >= prev_time) {
				needs = true;
			}
    	} catch (Exception e) {
    	}
    	return needs;
    }
    
    /**
     * Dispatches the SDK's data and launch broadcasts and tracks screen state. Only screen events
     * are gated by isPhoneIdle, so during a call screen changes update neither is_screen_on nor
     * the delayed start.
     */
    private class NotiReceiver extends BroadcastReceiver{
        private String TAG = NotiReceiver.class.getSimpleName();
        private KeyguardManager km = null;
        private KeyguardManager.KeyguardLock keyLock = null;
        private TelephonyManager telephonyManager = null;
        /**
         * Starts true and is changed only by phoneListener. That listener is attached only on
         * Lollipop and later, so on earlier versions the flag stays true.
         */
        private boolean isPhoneIdle = true;
        private NewscreenConst Const = new NewscreenConst();

        @Override
        public void onReceive(Context context, Intent intent) {
            // The registered filter admits only the two SDK actions and the two screen actions, so
            // the final branch handles screen on and off.
            if(intent.getAction().equals(Const.getNOTISCREEN_BROADCAST_DATA())){
                ReceiveBroadcast(context, intent);
            }else if(intent.getAction().equals(Const.getNOTISCREEN_BROADCAST_DATA_START_ACTIVITY())){
                NotiStartReceiveBroadcast(context, intent);
            } else{
	            // The listener is attached on the first screen event, and the null check keeps it
	            // from being attached again.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && telephonyManager == null){
					telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	            	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	            }
				if (isPhoneIdle == true) {
				    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				        is_screen_on = false;
				    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				        is_screen_on = true;
				
				        SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
				        // If either setting is off, nothing is posted and no rotation starts on
				        // this screen-on.
				        if (pref.getBoolean("is_notiscreen", true) == false) return;
				        if (!pref.getString("nt_use", "Y").equals("Y")) return;
				
				        // 1. 5초 후에 노티스크린 Show
				        mHandler.postDelayed(new Runnable() {
				            @Override
				            public void run() {
				                SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
				                // The stored rolling time is multiplied by 1000 for postDelayed,
				                // so a stored 10 becomes 10000 ms.
				                int nt_rolling_time = pref.getInt("nt_rolling_time", Const.getNT_ROLLING_TIME());
				                nt_rolling_time = nt_rolling_time * 1000;
				                //Start noti
				                StartNoti(nt_rolling_time);
				            }
				        }, 5000);
				    }
				}
            }
        }

        /**
         * Answers a noti_query with a noti_response on the same action that carries this app's
         * package name. This receiver also gets its own reply, which only logs because its type is
         * not noti_query.
         */
        private void ReceiveBroadcast(Context context, Intent intent){
        	String type = intent.getStringExtra("type");
			NSLog.d(TAG, "노티 브로드 서비스 : " + type);
			if("noti_query".equals(type)){
				// 노티스크린 쿼리
				Intent response_intent = new Intent(Const.getNOTISCREEN_BROADCAST_DATA());
				response_intent.putExtra("type", "noti_response");
				response_intent.putExtra("package", context.getPackageName());
				context.sendBroadcast(response_intent);
			}
        }

        private void NotiStartReceiveBroadcast(Context context, Intent intent){
            // Only broadcasts carrying this instance's random token, set on both button intents in
            // ShowNotiAfterDownImage, may open the activity. Pending intents made by an earlier
            // service instance carry a different token and are ignored.
            if (!noti_token.equals(intent.getStringExtra("noti_token"))) {
                return;
            }
            String from = intent.getStringExtra("from");
            String adUrl = intent.getStringExtra("adUrl");

            // Opens the page only when a URL is present and the network utility reports a
            // connection; otherwise it shows a toast.
            if (adUrl != null && !NewscreenNetworkUtil.getConnectivityStatusNewVer(context).equals("not_connected")) {
            	// Closes the notification shade so the opened page is not hidden behind it.
            	Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				context.sendBroadcast(it);

                Intent i = new Intent(context, NewscreenActivity.class);
                i.putExtra("adUrl", adUrl);
                i.putExtra("from", from);
                // A unique action per launch keeps the request-code-0 pending intent from matching
                // an earlier one, whose extras FLAG_UPDATE_CURRENT would otherwise overwrite.
                i.setAction(Long.toString(System.currentTimeMillis()));
            	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            	try {
            		// The intent is sent immediately. A cancelled pending intent is only logged.
            		pendingIntent.send();
            	} catch (PendingIntent.CanceledException e) {
            		e.printStackTrace();
            	}
            } else {
            	Toast.makeText(getApplicationContext(), "네트워크 연결 상태가 좋지 않습니다", Toast.LENGTH_SHORT)
            			.show();
            }
        }
        /**
         * A ringing or active call marks the phone busy, and returning to idle clears it. While
         * busy, screen on and off events are ignored.
         */
        private PhoneStateListener phoneListener=new PhoneStateListener(){
        	public void onCallStateChanged(int state, String incomingNumber) {
		    	switch(state){
		        case TelephonyManager.CALL_STATE_IDLE:
		        	isPhoneIdle = true;
		        break;
		        case TelephonyManager.CALL_STATE_OFFHOOK:
		        	isPhoneIdle = false;
		        break;
		        case TelephonyManager.CALL_STATE_RINGING:
		        	isPhoneIdle = false;
		        break;
		    	}
		    };
        };
    }    

    /**
     * Builds the notification from layout resources looked up by name in the host app, promotes
     * the service to the foreground with it, and schedules the next rotation step.
     */
    private void ShowNotiAfterDownImage(Bitmap bitmap_img, String news_id, String title, String news_url, int rolling_time) {
        if (km == null) km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        if (keyLock == null) keyLock = km.newKeyguardLock("keyguard");

        // Uses a drawable named notiscreen_icon if the host app has one. getIdentifier returns 0
        // otherwise, and the application icon from ApplicationInfo is used instead.
        int icon_id = getResources().getIdentifier("notiscreen_icon", "drawable", getPackageName());
        if (icon_id == 0) {
            try {
                icon_id = getPackageManager().getApplicationInfo(getPackageName(), 0).icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Show Notification (normal, setting)
        SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
        String nt_use = pref.getString("nt_use", "Y");
        String ns_use = pref.getString("ns_use", "Y");
        String ns_onoff_display = pref.getString("ns_onoff_display", Const.getNS_ONOFF_DISPLAY());
        String is_lockscreen = "";
        String is_notiscreen = "";
        // The booleans become Y or N so they can be passed as query values in the settings URL
        // below.
        if (pref.getBoolean("is_lockscreen", true)) is_lockscreen = "Y";
        else is_lockscreen = "N";
        if (pref.getBoolean("is_notiscreen", true)) is_notiscreen = "Y";
        else is_notiscreen = "N";

        // Each button sends a package-scoped broadcast back to NotiReceiver instead of opening the
        // activity directly. The news button carries the article URL with from set to nt.
        Intent news_intent = new Intent(Const.getNOTISCREEN_BROADCAST_DATA_START_ACTIVITY());
        news_intent.setPackage(getPackageName());
        news_intent.putExtra("adUrl", news_url);
        news_intent.putExtra("from", "nt");
        news_intent.putExtra("noti_token", noti_token);

        //App Name
        String app_name = "";
        PackageManager packageManager = getPackageManager();
        try {
            // The app label is URL-encoded because it goes into a query string. On failure
            // app_name stays empty.
            app_name = URLEncoder.encode((String) getApplicationInfo().loadLabel(packageManager), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 설정 url
        String setting_url = Const.getNEWSCREEN_SETTING_PAGE();
        // Example: with nt_use Y, ns_use Y, is_lockscreen true and is_notiscreen false, the result
        // is the page URL plus
        // ?nt_use=Y&ns_use=Y&app_name=…&sdk_key=…&is_lockscreen=Y&is_notiscreen=N&ns_onoff_display=….
        setting_url = setting_url + "?nt_use=" + nt_use;
        setting_url = setting_url + "&ns_use=" + ns_use;
        setting_url = setting_url + "&app_name=" + app_name;
        setting_url = setting_url + "&sdk_key=" + this.sdk_key;
        setting_url = setting_url + "&is_lockscreen=" + is_lockscreen;
        setting_url = setting_url + "&is_notiscreen=" + is_notiscreen;
        setting_url = setting_url + "&ns_onoff_display=" + ns_onoff_display;
        Intent more_intent = new Intent(Const.getNOTISCREEN_BROADCAST_DATA_START_ACTIVITY());
        more_intent.setPackage(getPackageName());
        more_intent.putExtra("adUrl", setting_url);
        more_intent.putExtra("from", "nt_setting");
        more_intent.putExtra("noti_token", noti_token);
        // Random request codes keep these pending intents apart from each other and from earlier
        // notifications. Both intents share one action and package, and pending-intent matching
        // ignores extras.
        PendingIntent news_pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), new Random().nextInt(), news_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent more_pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), new Random().nextInt(), more_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Every resource id is resolved at run time by name in the host app's package, so the host
        // must ship a layout and views with these names.
        int res_noti_view = getResources().getIdentifier("notiscreen_noti_view", "layout", getPackageName());
        int res_img = getResources().getIdentifier("@id/notiscreen_noti_img", "id", getPackageName());
        int res_img_view = getResources().getIdentifier("@id/notiscreen_noti_img_view", "id", getPackageName());
        int res_tv = getResources().getIdentifier("@id/notiscreen_noti_tv", "id", getPackageName());
        int res_article_btn = getResources().getIdentifier("@id/notiscreen_noti_article_btn", "id", getPackageName());
        int res_more_btn = getResources().getIdentifier("@id/notiscreen_noti_more_btn", "id", getPackageName());

        RemoteViews contentView = new RemoteViews(getPackageName(), res_noti_view);
        // A null bitmap, from a failed download or decode, hides the image container and shows
        // only the title.
        if (bitmap_img != null) {
            contentView.setImageViewBitmap(res_img, bitmap_img);
            contentView.setViewVisibility(res_img_view, View.VISIBLE);
        } else {
            contentView.setViewVisibility(res_img_view, View.GONE);
        }
        contentView.setTextViewText(res_tv, title);
        contentView.setOnClickPendingIntent(res_more_btn, more_pendingIntent);
        contentView.setOnClickPendingIntent(res_article_btn, news_pendingIntent);

        // create Notification
        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContent(contentView)
                .setSmallIcon(icon_id)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .build();

        // send Notification
        // A fixed id makes each news item replace the same foreground notification instead of
        // stacking.
        startForeground(1221, notification);

        // This is the rotation loop. After rolling_time ms, the gate is reopened (so a later
        // screen-on can restart a stopped loop), the settings are checked again, and the next item
        // is shown. The first call from mHandler passes 100, so the first item after a load stays
        // only 100 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prev_load_complete = true;
                SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
                // 2. 노티스크린 사용 설정 한번 더 조사
                if (pref.getBoolean("is_notiscreen", true) == false) return;
                if (!pref.getString("nt_use", "Y").equals("Y")) return;

                int nt_rolling_time = pref.getInt("nt_rolling_time", Const.getNT_ROLLING_TIME());
                nt_rolling_time = nt_rolling_time * 1000;
                //Start noti
                StartNoti(nt_rolling_time);
            }
        }, rolling_time);
    }

    /**
     * Downloads one image on a background thread and passes it to ShowNotiAfterDownImage on the
     * main thread, even when it is null. The arguments to execute are read in the order news id,
     * title, article URL, image URL.
     */
    private class ShowNotification extends AsyncTask<String, Void, Bitmap> {
		Context mContext;
		String news_id;
		String title;
		String news_url;
		String img_url;
		int rolling_time;

	    public ShowNotification(Context context, int rolling_time) {
	        mContext = context;
	        this.rolling_time = rolling_time;
	    }

		protected Bitmap doInBackground(String... params) {
	    	news_id = params[0];
			title = params[1];
			news_url = params[2];
			img_url = params[3];

			HttpURLConnection connection = null;
			try {
	            // A malformed URL throws MalformedURLException, which is caught below, so the task
	            // yields null.
	            URL url = new URL(img_url);
	        	connection = (HttpURLConnection) url.openConnection();
	        	// Only the connect timeout is set; reading uses the connection's default.
	        	connection.setConnectTimeout(10000);
	        	connection.setDoInput(true);
	            connection.connect();
	            InputStream in = connection.getInputStream();
	            // decodeStream returns null for data it cannot decode, and that null also leads to
	            // the hidden image.
	            Bitmap myBitmap = BitmapFactory.decodeStream(in);
	            in.close();
	            return myBitmap;
	        } catch (MalformedURLException e) {
	        	e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        } finally {
	        	// The connection is disconnected on success and on failure alike.
	        	if (connection != null) connection.disconnect();
	        }
	        return null;
		}
		 
	    protected void onPostExecute(Bitmap bitmap_img) {
	    	// add noti news cache
	    	addBitmapToMemoryCache(news_id, bitmap_img);
	        
	    	ShowNotiAfterDownImage(bitmap_img, news_id, title, news_url, rolling_time);

	        super.onPostExecute(bitmap_img);
	    }
	}
	
    /**
     * Empties the whole bitmap cache at most once per NT_CLEAR_IMAGE_CACHE_TIME, measured on the
     * same integer yyMMddHH stamps. It is called after each successful news load.
     */
    private void ClearImageCache() {
    	SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
    	int prev_time = pref.getInt("image_cache_time", 0) + Const.getNT_CLEAR_IMAGE_CACHE_TIME();
    	try {
    	    // get Date 클래스 객체 생성
    	    Date date = new Date();
    	    
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHH", Locale.getDefault());
			int cur_time = Integer.parseInt(dateFormat.format(date));
			NSLog.d(TAG, "지금시간 : " + cur_time + " / " + prev_time);
			// Strictly greater, unlike the check in NeedRefreshNotiData. The timestamp is updated
			// only when a cache exists to clear.
			if (cur_time > prev_time) {
				// 초과한 경우
				if (mMemoryCache != null) {
					mMemoryCache.evictAll();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("image_cache_time", cur_time);
					editor.apply();
				}
			}
    	} catch (Exception e) {	
    	}
    }
    
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
	    @SuppressWarnings("unchecked")
		@Override
	    public void handleMessage(Message msg) {
	        // Only a completion message with a non-null list is handled; anything else is only
	        // logged.
	        if (msg.what == Const.getGET_NEWS_DATA_COMPLETE() && msg.obj != null) {
				ArrayList<NotiscreenNewsData> get_news_arr = (ArrayList<NotiscreenNewsData>)msg.obj;
	            // An empty reply keeps the old list.
	            if (get_news_arr.size() > 0) {
	            	// The old size is saved before the list is replaced, to decide below whether a
	            	// chain must be started.
	            	int size = news_arr.size();
		            news_arr = get_news_arr;
		
					// 갱신시간 기록..
					Date date = new Date();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHH", Locale.getDefault());
					int cur_time = Integer.parseInt(dateFormat.format(date));
					SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("get_noti_data_time", cur_time);
					editor.apply();
					
					// 이미지 캐시 시간되면 초기화
					ClearImageCache();
		            
					// An old list of 0 or 1 items means this is a first or near-empty load, so a
					// chain is started with a 100 ms first display. StartNoti still returns at
					// once if the screen is off or the gate is taken.
					if (size <= 1) {
			            StartNoti(100);            
					}
				} else {
			    	NSLog.d(TAG, "뉴스 갱신 데이터 수신 실패");
				}
	        } else {
	        	NSLog.d(TAG, "뉴스 갱신 실패");
	        }
	    }
	};
	/**
	 * Adds an entry only when caching is enabled in the constants, the key and bitmap are non-null
	 * and the key is not cached yet, so an existing entry keeps its bitmap.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap){
		if(Const.getIS_NT_CACHE()){
			if(key != null && bitmap != null){
				if(getBitmapFromMemCache(key) == null){
					mMemoryCache.put(key, bitmap);
				}
			}
		}
	}

	/**
	 * With caching disabled this always returns null, so StartNoti downloads the image on every
	 * turn.
	 */
	public Bitmap getBitmapFromMemCache(String key){
		if(Const.getIS_NT_CACHE()){
			return mMemoryCache.get(key);
		}else{
			return null;
		}
	}
}

/*
 * Coordinates a screen-off ad rotation among apps that embed this SDK. Each app counts screen-off
 * events in its own settings preferences, and when it is the designated next package and its count
 * reaches the threshold, it shows the ad page. It then broadcasts a "display" message carrying the
 * rotation list, the per-package show counts, the next package and the next threshold, and
 * receivers of that shared action store these in ReceiveBroadcast. If the designated app does not
 * show in time, the app whose SDK service is listed first broadcasts "miss" to claim the next
 * turn. The ad page is fetched and cached with a timestamp; mHandler takes the fetch result and
 * opens NewscreenActivity, and a call-state listener holds ads back during calls.
 */
package com.velnorio.newscreen_sdk.Service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.velnorio.newscreen_sdk.AD.NewscreenActivity;
import com.velnorio.newscreen_sdk.API.NewscreenGetHtml;
import com.velnorio.newscreen_sdk.Const.NewscreenConst;
import com.velnorio.newscreen_sdk.CustomFunction.NSLog;
import com.velnorio.newscreen_sdk.CustomFunction.NewscreenNetworkUtil;
import com.velnorio.newscreen_sdk.CustomFunction.NewscreenPrefArray;
import com.velnorio.newscreen_sdk.Data.GetHtmlData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewscreenReceiver extends BroadcastReceiver {

    private String TAG = NewscreenReceiver.class.getSimpleName();

    /**
     * Keyguard objects are created lazily on the first StartAd call and then reused for as long as
     * this receiver instance lives.
     */
    private KeyguardManager km = null;
    private KeyguardManager.KeyguardLock keyLock = null;
    private TelephonyManager telephonyManager = null;
    /**
     * Starts as true, so ads are allowed until the listener reports ringing or off-hook; if
     * registering the listener fails, it stays true.
     */
    private boolean isPhoneIdle = true;
    /**
     * Refreshed on every onReceive; StartAd's direct launch and mHandler use it to start the
     * activity and to reach preferences.
     */
    private Context mContext;
    private  NewscreenConst Const = new NewscreenConst();
    /**
     * Only a starting value; each screen-off replaces it with the stored "frequency_limit"
     * preference, and the "miss" broadcast sends it as the next threshold.
     */
    private int frequency_limit = Const.getFREQUENCY_LIMIT();

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // The shared data action is handled on its own and returns early, so sync messages from
        // other apps never count as screen-off events.
        if (intent.getAction().equals(Const.getNEWSCREEN_BROADCAST_DATA())) {
            ReceiveBroadcast(context, intent);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (telephonyManager == null) {
                try {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // A SecurityException is swallowed, which leaves telephonyManager null, so
                    // registration is tried again on the next broadcast.
                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (SecurityException e) {

                }
            }
        }

        if (isPhoneIdle && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            SharedPreferences pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The stored settings fall back in a chain: next_freq defaults to the limit, and
            // next_package defaults to this app, so on a fresh install this app owns the first
            // turn.
            frequency_limit = pref.getInt("frequency_limit", frequency_limit);
            int next_freq = pref.getInt("next_freq", frequency_limit);
            int total_freq = pref.getInt("total_freq", 0);
            String next_package = pref.getString("next_package", context.getPackageName());
            NSLog.d(TAG, "리시브?? "+next_package+" : "+next_freq+"/"+total_freq);

            if (next_package.equals(context.getPackageName())) {
                // Example: with next_freq 5 and total_freq starting at 0, screen-offs one to five
                // only count up to 5, and the sixth sees 5 >= 5 and shows the ad.
                if (total_freq >= next_freq) {
                    String network = NewscreenNetworkUtil.getConnectivityStatusNewVer(context);
                    // Returning here leaves total_freq unchanged, so the next screen-off with a
                    // connection tries again right away.
                    if (network.equals("not_connected")) {
                        return;
                    }
                    StartAd(context, intent);

                    // The rotation broadcast is delayed by one second after StartAd starts the
                    // fetch or the activity launch.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            SendBroadcast(context, "display");
                        }
                    }, 1000);
                } else {
                    total_freq = total_freq+1;
                    editor.putInt("total_freq", total_freq);
                    editor.apply();
                }
            } else {
                // This uses a strict comparison, so other apps give the designated app one extra
                // screen-off; with next_freq 5 the miss check first runs at total_freq 6.
                if (total_freq > next_freq) {
                    ArrayList<String> ns_arr = new ArrayList<>();
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if ("com.velnorio.newscreen_sdk.Service.NewscreenService".equals(service.service.getClassName())) {
                            NSLog.d(TAG, "현재 서비스 : "+service.service.getClassName() +" /" + service.service.getPackageName()+" /" + context.getPackageName());
                            String ns_package = service.service.getPackageName();
                            ns_arr.add(ns_package);
                        }
                    }

                    // Only the app whose NewscreenService is listed first by the ActivityManager
                    // sends "miss", so several apps do not all claim the turn at once.
                    String first_package = ns_arr.get(0);

                    if (first_package.equals(context.getPackageName())) {
                        SendBroadcast(context, "miss");
                        if (Const.getIS_DEBUG_MODE()) {
                            Toast.makeText(context, "miss", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    total_freq = total_freq+1;
                    editor.putInt("total_freq", total_freq);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Applies a sync message to this app's preferences. "display" stores the rotation list, show
     * counts, next package, threshold and count; "send_freq" records one package's frequency under
     * the frequency preferences; "miss" hands the turn to the named package and resets the count
     * to 0.
     */
    private void ReceiveBroadcast(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String type = intent.getStringExtra("type");
        if ("display".equals(type)) {
            ArrayList<String> ns_arr = intent.getStringArrayListExtra("ns_arr");
            ArrayList<Integer> ns_lotation_arr = intent.getIntegerArrayListExtra("ns_lotation_arr");

            NewscreenPrefArray prefArray = new NewscreenPrefArray();
            // The list and the counts are stored as two parallel arrays, so index i of the counts
            // belongs to package i of the list when SendBroadcast reads them back.
            prefArray.setStringArrayPref(context, Const.getKEY_NEWSCREEN_ARR(), ns_arr);
            prefArray.setIntegerArrayPref(context, Const.getKEY_NEWSCREEN_LOTATION_ARR(), ns_lotation_arr);

            String next_package = intent.getStringExtra("next_package");
            int next_freq = intent.getIntExtra("next_freq", Const.getFREQUENCY_LIMIT());
            int total_freq = intent.getIntExtra("total_freq", 0);
            editor.putInt("total_freq", total_freq);
            editor.putString("next_package", next_package);
            editor.putInt("next_freq", next_freq);
            NSLog.d(TAG, "브로드캐스트 리시브 : "+type+" / "+next_package+" / "+next_freq+" / "+total_freq+" / ns_arr "+ns_arr.size()+" / ns_lotation_arr "+ns_lotation_arr.size());

        } else if ("send_freq".equals(type)) {
            String ns_package = intent.getStringExtra("package");
            int freq = intent.getIntExtra("frequency_limit", frequency_limit);
            NSLog.d(TAG, "리시브 액션2 : "+ns_package+" / "+freq);
            SharedPreferences freq_pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_FREQ(), Context.MODE_PRIVATE);
            SharedPreferences.Editor freq_editor = freq_pref.edit();
            freq_editor.putInt(ns_package, freq);
            freq_editor.apply();

        } else if ("miss".equals(type)) {

            String next_package = intent.getStringExtra("next_package");
            int next_freq = intent.getIntExtra("next_freq", frequency_limit);
            editor.putString("next_package", next_package);
            editor.putInt("next_freq", next_freq);
            editor.putInt("total_freq", 0);

        }
        // A single apply at the end commits whichever branch ran; for "send_freq" nothing was
        // added to this editor, because that branch writes to a separate preference file.
        editor.apply();
    }

    /**
     * For "display", this builds the rotation state and chooses the next package before
     * broadcasting; for "miss", it names this app and this receiver's limit as the next turn. Any
     * other type is sent with only its type extra.
     */
    private void SendBroadcast(Context context, String type) {
        Intent intent = new Intent(Const.getNEWSCREEN_BROADCAST_DATA());
        intent.putExtra("type", type);
        if (type.equals("display")) {
            SharedPreferences freq_pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_FREQ(), Context.MODE_PRIVATE);
            SharedPreferences setting_pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);

            ArrayList<String> ns_arr = new ArrayList<>();
            ArrayList<String> ns_arr_5 = new ArrayList<>();
            ArrayList<String> ns_arr_10 = new ArrayList<>();
            ArrayList<String> ns_arr_15 = new ArrayList<>();
            ArrayList<Integer> ns_lotation_arr = new ArrayList<>();

            NewscreenPrefArray prefArray = new NewscreenPrefArray();
            ArrayList<String> get_ns_arr = prefArray.getStringArrayPref(context, Const.getKEY_NEWSCREEN_ARR());
            ArrayList<Integer> get_ns_lotation_arr = prefArray.getIntegerArrayPref(context, Const.getKEY_NEWSCREEN_LOTATION_ARR());

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only running SDK services are counted. Each package goes into the group for its
            // recorded frequency (default FREQUENCY_LIMIT), and frequencies other than 5, 10 and
            // 15 are left out.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.velnorio.newscreen_sdk.Service.NewscreenService".equals(service.service.getClassName())) {
                    String ns_package = service.service.getPackageName();
                    int ns_freq = freq_pref.getInt(ns_package, Const.getFREQUENCY_LIMIT());
                    switch (ns_freq) {
                        case 5:
                            if (ns_arr_5.indexOf(ns_package) < 0) {
                                ns_arr_5.add(ns_package);
                            }
                            break;
                        case 10:
                            if (ns_arr_10.indexOf(ns_package) < 0) {
                                ns_arr_10.add(ns_package);
                            }
                            break;
                        case 15:
                            if (ns_arr_15.indexOf(ns_package) < 0) {
                                ns_arr_15.add(ns_package);
                            }
                            break;
                    }
                }
            }

            // The combined list is ordered 5-group, then 10-group, then 15-group, which is what
            // the index-based scans below depend on.
            for (int i=0; i<ns_arr_5.size(); i++) {
                ns_arr.add(ns_arr_5.get(i));
            }
            for (int i=0; i<ns_arr_10.size(); i++) {
                ns_arr.add(ns_arr_10.get(i));
            }
            for (int i=0; i<ns_arr_15.size(); i++) {
                ns_arr.add(ns_arr_15.get(i));
            }
            // With no matching running service, nothing is broadcast and the stored state stays as
            // it is.
            if (ns_arr.size() < 1) {
                return;
            }

            int total_freq = setting_pref.getInt("total_freq", 0);
            total_freq = total_freq+1;
            String next_package = "";
            int next_package_cnt = -1;


            // all_done is true when every stored count is at least 1, and also when the stored
            // list is empty.
            boolean all_done = true;
            for (int i=0; i<get_ns_lotation_arr.size(); i++) {
                if (get_ns_lotation_arr.get(i) < 1) {
                    all_done = false;
                }
            }

            // The counts are reset to zeros and the cycle restarts at total_freq 1 when the set or
            // order of packages has changed or every package has had a turn; otherwise the stored
            // counts are kept.
            if (!ns_arr.equals(get_ns_arr) || all_done) {
                ns_lotation_arr.clear();
                for (int i=0; i<ns_arr.size(); i++) {
                    ns_lotation_arr.add(0);
                }
                total_freq = 1;

                SharedPreferences.Editor editor = setting_pref.edit();
                editor.putInt("total_freq", total_freq);
                editor.apply();
            } else {
                ns_lotation_arr = get_ns_lotation_arr;
            }

            // Example: with total_freq 1 and a first package at frequency 5, next_freq is 5; with
            // total_freq 3, the result 7 is not a multiple of 5 and becomes 10.
            int next_freq = total_freq + freq_pref.getInt(ns_arr.get(0), Const.getFREQUENCY_LIMIT()) - 1;
            if (next_freq%5 != 0) {
                next_freq = 10;
            }

            // Only the lowest-frequency group present is scanned. Because that group starts at
            // index 0 of the combined list, index i here is also the package's index in
            // ns_lotation_arr, and the first package with no turn yet is chosen.
            if (ns_arr_5.size() > 0) {
                for (int i=0; i<ns_arr_5.size(); i++) {
                    if (ns_lotation_arr.get(i) == 0) {
                        next_package_cnt = i;
                        break;
                    }
                }

            } else if (ns_arr_10.size() > 0) {
                for (int i=0; i<ns_arr_10.size(); i++) {
                    if (ns_lotation_arr.get(i) == 0) {
                        next_package_cnt = i;
                        break;
                    }
                }
            } else {
                for (int i=0; i<ns_arr_15.size(); i++) {
                    if (ns_lotation_arr.get(i) == 0) {
                        next_package_cnt = i;
                        break;
                    }
                }
            }

            // When every package in that group has had a turn, next_freq decides the group: 15 if
            // it divides evenly by 15, else 10, else 5. Within the group, a package with zero
            // turns wins at once; otherwise the first package with the fewest turns is chosen,
            // because the comparison is strict.
            if (next_package_cnt < 0) {
                int low_lotation = 1000;
                int get_lotation = 0;

                if (ns_arr_15.size() > 0 && next_freq%15 == 0) {
                    for (int i=0; i<ns_arr_15.size(); i++) {
                        int lotation_index = ns_arr.indexOf(ns_arr_15.get(i));
                        get_lotation = ns_lotation_arr.get(lotation_index);
                        if (get_lotation == 0) {
                            next_package_cnt = lotation_index;
                            break;
                        }
                        if (get_lotation < low_lotation) {
                            low_lotation = get_lotation;
                            next_package_cnt = lotation_index;
                        }
                    }
                } else if (ns_arr_10.size() > 0 && next_freq%10 == 0) {
                    for (int i=0; i<ns_arr_10.size(); i++) {
                        int lotation_index = ns_arr.indexOf(ns_arr_10.get(i));
                        get_lotation = ns_lotation_arr.get(lotation_index);
                        if (get_lotation == 0) {
                            next_package_cnt = lotation_index;
                            break;
                        }
                        if (get_lotation < low_lotation) {
                            low_lotation = get_lotation;
                            next_package_cnt = lotation_index;
                        }
                    }
                } else if (ns_arr_5.size() > 0 && next_freq%5 == 0) {
                    for (int i=0; i<ns_arr_5.size(); i++) {
                        int lotation_index = ns_arr.indexOf(ns_arr_5.get(i));
                        get_lotation = ns_lotation_arr.get(lotation_index);
                        if (get_lotation == 0) {
                            next_package_cnt = lotation_index;
                            break;
                        }
                        if (get_lotation < low_lotation) {
                            low_lotation = get_lotation;
                            next_package_cnt = lotation_index;
                        }
                    }
                }
            }

            // If no group matched, the first package in the list takes the turn by default.
            if (next_package_cnt < 0) {
                next_package_cnt = 0;
            }
            next_package = ns_arr.get(next_package_cnt);
            // The chosen package's count goes up here. Example: with 5-group [A, B], 10-group [C]
            // and counts [0,0,0], A is chosen; the next time B; then C when next_freq divides by
            // 10; after that all_done resets the cycle.
            ns_lotation_arr.set(next_package_cnt, ns_lotation_arr.get(next_package_cnt)+1);

            NSLog.d(TAG, "리시버 다음앱 완료 : " + next_package + " / " + next_freq + " / " + total_freq);

            intent.putStringArrayListExtra("ns_arr", ns_arr);
            intent.putIntegerArrayListExtra("ns_lotation_arr", ns_lotation_arr);
            intent.putExtra("next_freq", next_freq);
            intent.putExtra("next_package", next_package);
            intent.putExtra("total_freq", total_freq);

        } else if (type.equals("miss")) {
            intent.putExtra("next_package", context.getPackageName());
            intent.putExtra("next_freq", frequency_limit);

        }
        context.sendBroadcast(intent);
    }

    /**
     * Writes one string into the display-data preferences of another package's context, opened
     * with CONTEXT_IGNORE_SECURITY; if that package is not installed, it logs the stack trace and
     * does nothing else.
     */
    private void SetDisplayData(Context context) {
        try {
            Context nsContext = context.createPackageContext("com.hnscom.hns_endad", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences pref = nsContext.getSharedPreferences(Const.getKEY_NEWSCREEN_DISPLAY_DATA(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("dddd", "인정? 노노 린정린정");
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same key back from that other package's display-data preferences and logs it,
     * falling back to the default when the key is missing.
     */
    private void GetDisplayData(Context context) {
        try {
            Context nsContext = context.createPackageContext("com.hnscom.hns_endad", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences pref = nsContext.getSharedPreferences(Const.getKEY_NEWSCREEN_DISPLAY_DATA(), Context.MODE_PRIVATE);
            String dd = pref.getString("dddd", "없음");
            NSLog.d(TAG, "데이터공유 : "+dd);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a new ad page or shows the cached one. The fetch's result arrives later in mHandler,
     * while the cached path opens NewscreenActivity at once.
     */
    private void StartAd(Context context , Intent intent) {
        if (km == null) {
            km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (keyLock == null) {
            keyLock = km.newKeyguardLock(Context.KEYGUARD_SERVICE);
        }
        SharedPreferences pref = context.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
        String html_str = pref.getString("html_str", "");
        String html_url = pref.getString("html_url", "");
        String clear_html_time = pref.getString("clear_html_time", "");
        String sdk_key = pref.getString("sdk_key", "");

        // On older versions the cached page is always shown without fetching
        if ((html_str.length() < Const.getNS_VALID_HTML_LENGTH() || !CheckNsHtml(clear_html_time)) && CheckVersionForGetHtml()) {
            String adUrl = Const.getNEWSCREEN_URL();
            String app_name = pref.getString("app_name", "");
            String ns_version = Const.getNS_VERSION();
            try {
                // Only app_name and ns_version are URL-encoded; if encoding fails, the raw value
                // is sent.
                app_name = URLEncoder.encode(app_name, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
            try {
                ns_version = URLEncoder.encode(ns_version, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }

            adUrl += "?pg=main";
            adUrl += "&sdk_key="+sdk_key;
            adUrl += "&app_name="+app_name;
            adUrl += "&ns_version="+ns_version;
            adUrl += "&hnsc="+pref.getString("sc_seq", "");
            adUrl += "&ns_onoff_display="+pref.getString("ns_onoff_display", Const.getNS_ONOFF_DISPLAY());
            // getNsInit also advances the stored counter, so every fetch URL built here moves the
            // ns_init cycle on by one.
            adUrl += "&ns_init="+getNsInit(pref);
            adUrl += "&rf=ea";
            adUrl += "&from=ns";

            NewscreenGetHtml getHtml = new NewscreenGetHtml();
            getHtml.GetHtml(adUrl, context, mHandler);

        } else {
            NSLog.d(TAG, "html 있니? "+html_str.length()+" / "+html_url);
            Intent i = new Intent(mContext, NewscreenActivity.class);
            i.putExtra("from", "ns");
            // NEW_TASK is required because the activity is started from a receiver context rather
            // than from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }

    private boolean CheckVersionForGetHtml() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the cached page's timestamp is newer than NS_CLEAR_HTML_TIME minutes.
     * Formatting now and parsing it back cuts both times to whole minutes; for example, a page
     * cached at 12:00 and checked at 12:29 with a limit of 30 counts as fresh. An empty or
     * malformed timestamp throws, the exception is caught, and the result is false.
     */
    private boolean CheckNsHtml(String prev_time_str) {
        boolean isNsHtml = false;

        try {
            Date date = new Date();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());

            Date cur_time = dateFormat.parse(dateFormat.format(date));
            Date prev_time = dateFormat.parse(prev_time_str);
            long duration = cur_time.getTime() - prev_time.getTime();
            long limit_duration  = 1000 * 60 * Const.getNS_CLEAR_HTML_TIME();

            if (duration < limit_duration) {
                NSLog.d(TAG, "html 지금시간 : "+ duration+" "+cur_time+" / "+prev_time);
                isNsHtml = true;
            }
        } catch (Exception e) {

        }

        return isNsHtml;
    }

    /**
     * Returns the stored value and saves the next one, wrapping to 0 once it passes the limit.
     * With a limit of 3, calls return 0, 1, 2, 3 and then 0 again.
     */
    private int getNsInit(SharedPreferences pref) {
        int get_ns_init = pref.getInt("ns_init", 0);
        int set_ns_init = get_ns_init + 1;
        int ns_init_limit = pref.getInt("ns_init_limit", Const.getNS_INIT_LIMIT());
        if (set_ns_init > ns_init_limit) {
            set_ns_init = 0;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ns_init", set_ns_init);
        editor.apply();

        return get_ns_init;
    }

    /**
     * The ringing and off-hook states both block ads; only the idle state allows them again.
     */
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isPhoneIdle = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isPhoneIdle = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isPhoneIdle = false;
                    break;
            }
        }
    };

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds this
     * receiver; it expects msg.obj to be a GetHtmlData when what equals GET_HTML_COMPLETE.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == Const.getGET_HTML_COMPLETE()) {
                GetHtmlData html_data = (GetHtmlData) msg.obj;
                NSLog.d(TAG, "html 수신 ("+(html_data.getHtml_str() == null ? 0 : html_data.getHtml_str().length())+") : " + html_data.getHtml_url());
                Intent i = new Intent(mContext, NewscreenActivity.class);
                i.putExtra("from", "ns");
                // Only a page longer than the valid length is cached, with a yyMMddHHmm timestamp
                // in the same format CheckNsHtml parses. A short or null page is not cached, but
                // the activity is still opened.
                if (html_data.getHtml_str()!=null && html_data.getHtml_str().length() > Const.getNS_VALID_HTML_LENGTH()) {
                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
                    String clear_html_time = dateFormat.format(date);
                    SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("html_str", html_data.getHtml_str());
                    editor.putString("html_url", html_data.getHtml_url());
                    editor.putString("clear_html_time", clear_html_time);
                    editor.apply();
                }

                // The activity is opened through a PendingIntent even when the fetch did not
                // return a usable page; FLAG_UPDATE_CURRENT replaces the extras of any matching
                // pending intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }

        }
    };
}

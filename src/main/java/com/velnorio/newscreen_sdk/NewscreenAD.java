/*
 * Wraps setup and teardown of a lock-screen service and a notification service behind one object
 * built from an application Context. init checks the key, then StartService saves the app's
 * identity and on-flags to the shared settings file and sends an insert request whose reply
 * arrives at mHandler. mHandler stores the server's settings and reports the outcome to the
 * InitCallBack. isRunningNewscreen later reads the saved flags to start either service, and stopAd
 * stops both, clears the flags and sends a one-way request to the stored off URL. All state passes
 * through the one SharedPreferences file named by NewscreenConst, and a callback set after init
 * misses the immediate undefined_key report.
 */
package com.velnorio.newscreen_sdk;

import static android.content.ContentValues.TAG;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.velnorio.newscreen_sdk.API.NewscreenAPI;
import com.velnorio.newscreen_sdk.API.NewscreenAppInfoData;
import com.velnorio.newscreen_sdk.Const.NewscreenConst;
import com.velnorio.newscreen_sdk.CustomFunction.NSLog;
import com.velnorio.newscreen_sdk.Service.NewscreenService;
import com.velnorio.newscreen_sdk.Service.NotiscreenService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NewscreenAD {

    /**
     * Receives true with success, or false with undefined_key, undefined_channel or network_error,
     * depending on where init stops.
     */
    public interface InitCallBack {
        void initCallBack(boolean success, String message);
    }

    public void setInitCallback(InitCallBack callback){
        mCallback = callback;
    }

    private Context mContext;
    private boolean ad_enable = false;      // init 시 true, stopAd 시 false
    private boolean noti_response = false;
    private NewscreenConst Const = new NewscreenConst();

    private String sdk_key = "" ;
    private String ad_type = "" ;

    private InitCallBack mCallback;

    // 초기화
    public NewscreenAD(Context applicationContext){
        mContext = applicationContext ;
    }

    // 애드스크린 시작 함수 ( sdk_key -> 애드스크린 고유 채널 키 )
    public void init( String sdk_key ){
        // This is set before the key check, so it is true even when init reports undefined_key.
        ad_enable = true;
        // A null or empty key never reaches the network; the callback, if set, is told
        // undefined_key at once on the calling thread.
        if(sdk_key == null || sdk_key.equals("")){
            if( mCallback != null )
                mCallback.initCallBack(false,"undefined_key");
        } else {
            StartService( sdk_key );
        }
    }

    // 애드스크린 종료 함수
    public void stopAd(){
        ad_enable = false;
        // Both services are stopped regardless of whether either is running.
        mContext.stopService(new Intent(mContext, NewscreenService.class));
        mContext.stopService(new Intent(mContext, NotiscreenService.class));

        SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // With these flags cleared, isRunningNewscreen starts neither service until StartService
        // sets them again.
        editor.putBoolean("is_lockscreen",false);
        editor.putBoolean("is_notiscreen",false);
        editor.apply();

        String end_msg = pref.getString("end_msg", Const.getNEWSCREEN_END_MSG());
        // mHandler saves ns_off_url only after a successful insert; with none saved, an empty URL
        // is passed to OneWay.
        String ns_off_url = pref.getString("ns_off_url", "");
        SendOffData(ns_off_url);
    }

    private void SendOffData(String ns_off_url){
        NewscreenAPI api = new NewscreenAPI() ;
        // No handler is passed, so nothing here reacts to the reply.
        api.OneWay(ns_off_url, mContext);
    }

    private void StartService( String sdk_key ){

        // Kept in the field so mHandler can persist it once the server accepts it; the stored
        // sdk_key changes only on success.
        this.sdk_key = sdk_key ;

        String package_name = mContext.getPackageName();
        String app_name = (String)mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());

        String app_name_encode = "" ;
        try {
            // The label may contain spaces or non-ASCII text, so it is URL-encoded, e.g. "My App"
            // becomes "My+App"; if encoding throws, the parameter stays empty.
            app_name_encode = URLEncoder.encode(app_name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        String prev_sdk_key = pref.getString("sdk_key","");
            editor.putString("package_name",package_name);
            editor.putString("app_name",app_name);
            // Both flags are turned on before the server replies, so isRunningNewscreen can start
            // the services even if the request later fails.
            editor.putBoolean("is_lockscreen",true);
            editor.putBoolean("is_notiscreen",true);
            editor.apply();

            NSLog.d(TAG,"api 호출 여부 : " + pref.getBoolean("send_app_info",false));

                NewscreenAPI hnsapi = new NewscreenAPI();
                String api = Const.getNEWSCREEN_APP_INFO_API();

                // The query is built by concatenation, e.g.
                // ?type=insert&sdk_key=K&app_name=My+App&package_name=com.example.app.
                api += "?type=insert";
                api += "&sdk_key=" + sdk_key;
                api += "&app_name=" + app_name_encode;
                api += "&package_name=" + package_name;
                // The handler is the channel for the reply; its message is processed in
                // mHandler.handleMessage.
                hnsapi.SendAppInfo(api, mContext,mHandler);

    }


    /**
     * Looks through running services for this SDK's NewscreenService class from any package, opens
     * that package's context and logs its stored frequency_limit, falling back to the constant
     * default.
     */
    private boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.velnorio.newscreen_sdk.Service.NewscreenService".equals(service.service.getClassName())) {
                Context con = null;
                try {
                    con = mContext.createPackageContext(service.service.getPackageName(), 0);
                    SharedPreferences pref = con.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_APPEND);
                    int ger_freq = pref.getInt("frequency_limit", Const.getFREQUENCY_LIMIT());
                    NSLog.d(TAG,"현재 서비스2 : " + service.service.getPackageName() + " /"+ger_freq);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Logs the name of each running process that ActivityManager reports.
     */
    private boolean isServiceRunningCheck2() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procList) {
            NSLog.d(TAG,"인포 : " + info.processName + "/ ");


        }
        return false;
    }

    // 애드스크린 뉴스스크린, 노티크린 구동 확인 여부
    public boolean isRunningNewscreen(){
        // Stays false when neither condition holds or when a NullPointerException cuts the checks
        // short.
        boolean ad_response = false;
        try{
            SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
            boolean is_lockscreen = pref.getBoolean("is_lockscreen",false);
            boolean is_notiscreen = pref.getBoolean("is_notiscreen",false);
            boolean other_notiscreen = pref.getBoolean("other_notiscreen",false);
            // ns_use and nt_use default to Y, so these switches count as on until a value is
            // stored under their keys.
            String ns_use = pref.getString("ns_use","Y");
            String nt_use = pref.getString("nt_use","Y");

            if( is_lockscreen && ns_use.equals("Y") ){
                mContext.startService(new Intent(mContext, NewscreenService.class));
                ad_response = true;
            }

            // The notification service is skipped when other_notiscreen is true, even if this
            // app's own flags are on.
            if( is_notiscreen && nt_use.equals("Y") && other_notiscreen == false ){
                mContext.startService(new Intent(mContext, NotiscreenService.class));
                ad_response = true;
            }

        } catch(NullPointerException e){

        }
        return ad_response;
    }


    // 앱 정보 전송 결과 처리
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value, or a null obj, is reported as network_error.
            if(msg.what == Const.getSEND_APP_INFO_COMPLETE() && msg.obj != null){
                NewscreenAppInfoData infoData = (NewscreenAppInfoData)msg.obj;
                // Only an exact match on this server message counts as success; undefined_channel
                // is passed through, and any other message is reported as undefined_key.
                if(infoData.getMsg().equals("sucess")){
                    SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    // Every server setting is written in one apply, so readers of the file see
                    // them together once applied.
                    editor.putBoolean("send_app_info",true);
                    editor.putBoolean("is_lockscreen",true);

                    editor.putString("sdk_key",sdk_key);
                    editor.putString("sc_seq",infoData.getSc_seq());
                    editor.putString("start_msg",infoData.getStart_msg());
                    editor.putString("end_msg",infoData.getEnd_msg());
                    editor.putString("ns_on_url",infoData.getNs_on_url());
                    editor.putString("ns_off_url",infoData.getNs_off_url());
                    editor.putString("ns_on_pattern",infoData.getNs_on_pattern());
                    // The display frequency from the server is stored as frequency_limit, the key
                    // isServiceRunningCheck reads.
                    editor.putInt("frequency_limit",infoData.getNs_display_freq());
                    editor.putString("ns_onoff_display",infoData.getNs_onoff_display());
                    editor.putString("media_redirect",infoData.getMedia_redirect());
                    editor.apply();

                    if (infoData.getStart_msg().length() > 0){

                    }

                    // The success callback runs on the handler's thread after the settings are
                    // applied.
                    if( mCallback != null )
                        mCallback.initCallBack(true,"success");

                } else if(infoData.getMsg().equals("undefined_channel")) {
                    if( mCallback != null )
                        mCallback.initCallBack(false,"undefined_channel");
                } else {
                    if( mCallback != null )
                        mCallback.initCallBack(false,"undefined_key");
                }
            } else {
                if( mCallback != null )
                    mCallback.initCallBack(false,"network_error");
            }

        }
    };

}

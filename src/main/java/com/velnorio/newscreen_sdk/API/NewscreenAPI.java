/*
 * Fetches SDK settings and news over HTTP GET, then turns the JSON replies into stored
 * preferences, handler messages and service starts or stops. Each public call stores its Context
 * and Handler in shared fields and runs one AsyncTask. The task downloads the body off the main
 * thread and parses it in onPostExecute, which reads those shared fields. A later call therefore
 * replaces the context and handler that an earlier, still running task will use. When parsing
 * succeeds, the three tasks that have an onPostExecute end in ExecuteAD. ExecuteAD saves the use
 * flags and decides whether the lock screen and notification services run, using a one-second
 * broadcast exchange to learn whether another app answers for the notification service.
 */
package com.velnorio.newscreen_sdk.API;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.velnorio.newscreen_sdk.Const.NewscreenConst;
import com.velnorio.newscreen_sdk.CustomFunction.NSLog;
import com.velnorio.newscreen_sdk.Data.NewscreenData;
import com.velnorio.newscreen_sdk.Service.NewscreenService;
import com.velnorio.newscreen_sdk.Service.NotiscreenService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewscreenAPI {

    private static final String TAG = NewscreenAPI.class.getSimpleName();
    /**
     * Supplies every fallback value used by the parsers, plus the preference file name, the
     * broadcast actions and the handler message codes.
     */
    private NewscreenConst Const = new NewscreenConst();

    /**
     * Shared by all tasks of this instance: each public method overwrites them, and tasks read
     * them only when their result arrives.
     */
    private Context mContext;
    private Handler mHandler;

    private SendAppInfoTask sendAppInfoTask;
    private GetSettingTask settingTask;
    private GetNotiDataTask notiDataTask;
    private OneWayTask oneWayTask;

    /**
     * Set to true by mBroadcastReceiver when another package answers the noti_query, and read by
     * ExecuteAD's delayed check. Nothing in this class sets it back to false, so once it is set,
     * later checks on this instance do not start NotiscreenService.
     */
    private boolean noti_response = false;

    /**
     * The reply arrives on mHandler as SEND_APP_INFO_COMPLETE with a NewscreenAppInfoData, even
     * when the download or the parse fails.
     */
    public void SendAppInfo(String url, Context context, Handler handler) {
        NSLog.d(TAG, "api 호출 : "+url);
        mContext = context;
        mHandler = handler;
        sendAppInfoTask = new SendAppInfoTask();
        sendAppInfoTask.execute(url);
    }

    /**
     * mHandler gets GET_SETTING_COMPLETE with the sc_seq string only when the server reports
     * success with a non-negative frequency; otherwise no message is sent.
     */
    public void GetSetting(String url, Context context, Handler handler)
    {
        NSLog.d(TAG, "api 호출 : "+url);
        mContext = context;
        mHandler = handler;
        settingTask = new GetSettingTask();
        settingTask.execute(url);
    }

    /**
     * mHandler always gets GET_NEWS_DATA_COMPLETE with a list, which is empty when nothing could
     * be parsed.
     */
    public void GetNotiData(String url, Context context, Handler handler)
    {
        NSLog.d(TAG, "api 호출 : "+url);
        mContext = context;
        mHandler = handler;
        notiDataTask = new GetNotiDataTask();
        notiDataTask.execute(url);
    }

    /**
     * mHandler is left as it was, because this task posts no message.
     */
    public void OneWay(String url, Context context)
    {
        NSLog.d(TAG, "api 호출 : "+url);
        mContext = context;
        oneWayTask = new OneWayTask();
        oneWayTask.execute(url);
    }


    private class SendAppInfoTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Collects the body line by line and adds a newline after each line. A non-200 status
            // or an exception leaves the builder empty or partly filled, and that text is
            // returned, so the parser sees "" rather than null on failure.
            StringBuilder jsonHtml = new StringBuilder();
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                if( conn != null ){
                    conn.setConnectTimeout(10000);
                    conn.setUseCaches(false);
                    if(conn.getResponseCode() == 200){
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        while(true){
                            String line = br.readLine();
                            if(line == null)
                                break;
                            jsonHtml.append(line+"\n");
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return jsonHtml.toString();
        }

        protected void onPostExecute(String str) {
            NSLog.d(TAG, "api 수신 : "+str);
            Message msg = new Message();
            NewscreenAppInfoData infoData = null;
            String get_msg = "";
            // Optional fields start from Const defaults, or from "" and "N", so a reply that lacks
            // them or fails to parse still yields usable values.
            String ns_on_url = "";    //OPT
            String ns_off_url = "";    //OPT
            String ns_use = Const.getNS_USE();    //OPT
            String nt_use = Const.getNT_USE();    //OPT
            int nt_rolling_time = Const.getNT_ROLLING_TIME();        //OPT
            String ns_on_pattern = Const.getNS_ON_PATTERN();    //OPT
            int ns_display_freq = Const.getFREQUENCY_LIMIT();    //OPT
            String ns_onoff_display = Const.getNS_ONOFF_DISPLAY();
            String media_redirect = "N";

            // This first pass reads only msg, so get_msg keeps its value for the fallback object
            // even when the second pass fails on a missing required key.
            try
            {
                JSONObject root = new JSONObject(str);
                JSONArray ja = root.getJSONArray("head");
                JSONObject jo = ja.getJSONObject(0);

                get_msg = jo.getString("msg");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            try
            {
                JSONObject root = new JSONObject(str);
                JSONArray ja = root.getJSONArray("head");
                JSONObject jo = ja.getJSONObject(0);

                get_msg = jo.getString("msg");

                // Each optional key has its own try block, so a missing key keeps its default
                // without aborting the keys after it.
                try
                {
                    ns_on_url = jo.getString("ns_on_url");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_off_url = jo.getString("ns_off_url");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_use = jo.getString("ns_use");
                }
                catch (JSONException e)
                {}

                try
                {
                    nt_use = jo.getString("nt_use");
                }
                catch (JSONException e)
                {}

                try
                {
                    nt_rolling_time = jo.getInt("nt_rolling_time");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_on_pattern = jo.getString("ns_on_pattern");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_display_freq = jo.getInt("ns_display_freq");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_onoff_display = jo.getString("ns_onoff_display");
                }
                catch (JSONException e)
                {}

                try
                {
                    media_redirect = jo.getString("media_redirect");
                }
                catch (JSONException e)
                {}

                // msg, sc_seq, start_msg and end_msg are required. If any is absent, the
                // JSONException skips ExecuteAD and goes to the fallback object. The constructor
                // takes ns_on_pattern before ns_display_freq.
                infoData = new NewscreenAppInfoData(jo.getString("msg"), jo.getString("sc_seq"), jo.getString("start_msg"), jo.getString("end_msg"), ns_on_url, ns_off_url, ns_on_pattern, ns_display_freq, ns_onoff_display, media_redirect);

                // Reached only when every required key parsed, so an empty or malformed reply
                // neither starts nor stops services.
                ExecuteAD("init", ns_use, nt_use, nt_rolling_time);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Example: an empty body makes new JSONObject("") throw in both passes, so the
                // handler receives msg "", empty sc_seq, start_msg and end_msg, and all defaults.
                infoData = new NewscreenAppInfoData(get_msg, "", "", "", ns_on_url, ns_off_url, ns_on_pattern, ns_display_freq, ns_onoff_display, media_redirect);
            }
            // Sent on every path, so the caller can always wait for this message.
            msg.what = Const.getSEND_APP_INFO_COMPLETE();
            msg.obj = infoData;
            mHandler.sendMessage(msg);
            cancel(true);
        }
    }

    private class GetSettingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder jsonHtml = new StringBuilder();
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                if( conn != null ){
                    conn.setConnectTimeout(10000);
                    conn.setUseCaches(false);
                    if(conn.getResponseCode() == 200){
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        while(true){
                            String line = br.readLine();
                            if(line == null)
                                break;
                            jsonHtml.append(line+"\n");
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch(Exception ex){
                ex.printStackTrace();
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute. A failed
                // download therefore produces no message, stores nothing and skips ExecuteAD.
                cancel(true);
            }
            return jsonHtml.toString();
        }

        /**
         * Unlike the app-info parser, this one requires ns_display_freq, msg, sc_seq and
         * ns_onoff_display. If one is missing, control goes to the catch, so nothing is stored,
         * sent or executed.
         */
        protected void onPostExecute(String str) {
            Message msg = new Message();
            NewscreenData data = null;

            try
            {
                JSONObject root = new JSONObject(str);
                JSONArray ja = root.getJSONArray("head");
                JSONObject jo = ja.getJSONObject(0);

                NSLog.d(TAG, "api 수신 : "+jo);

                int freq = jo.getInt("ns_display_freq");
                String get_msg = jo.getString("msg");
                String sc_seq = jo.getString("sc_seq");
                String ns_onoff_display = jo.getString("ns_onoff_display");
                int ns_init_limit = Const.getNS_INIT_LIMIT();
                String ns_ad_outlink = Const.getNEWSCREEN_AD_OUTLINK();
                int ns_load_limit_time = Const.getNS_LOAD_LIMIT_TIME();
                int ns_load_limit_percent = Const.getNS_LOAD_LIMIT_PERCENT();
                String ns_load_limit_enable = Const.getNS_LOAD_LIMIT_ENABLE();

                String ns_use = Const.getNS_USE();
                String nt_use = Const.getNT_USE();
                int nt_rolling_time = Const.getNT_ROLLING_TIME();

                String ns_on_pattern = Const.getNS_ON_PATTERN();
                String media_redirect = "N";

                // The remaining keys are optional and fall back to Const defaults one by one.
                try
                {
                    ns_init_limit = jo.getInt("ns_init_limit");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_ad_outlink = jo.getString("ns_ad_outlink");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_load_limit_time = jo.getInt("ns_load_limit_time");
                }
                catch (JSONException e)
                {}


                try
                {
                    ns_load_limit_percent = jo.getInt("ns_load_limit_percent");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_load_limit_enable = jo.getString("ns_load_limit_enable");
                }
                catch (JSONException e)
                {}


                try
                {
                    ns_use = jo.getString("ns_use");
                }
                catch (JSONException e)
                {}

                try
                {
                    nt_use = jo.getString("nt_use");
                }
                catch (JSONException e)
                {}

                try
                {
                    nt_rolling_time = jo.getInt("nt_rolling_time");
                }
                catch (JSONException e)
                {}

                try
                {
                    ns_on_pattern = jo.getString("ns_on_pattern");
                }
                catch (JSONException e)
                {}

                try
                {
                    media_redirect = jo.getString("media_redirect");
                }
                catch (JSONException e)
                {}


                // Settings are saved only on success with a non-negative frequency. For example,
                // msg "success" with ns_display_freq -1 stores nothing and sends no handler
                // message, yet ExecuteAD below still runs.
                if(get_msg.equals("success") && freq >= 0)
                {
                    SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("frequency_limit", freq);
                    editor.putString("sc_seq", sc_seq);
                    editor.putString("ns_onoff_display", ns_onoff_display);
                    editor.putInt("ns_init_limit", ns_init_limit);
                    editor.putString("ns_ad_outlink", ns_ad_outlink);
                    editor.putInt("ns_load_limit_time", ns_load_limit_time);
                    editor.putInt("ns_load_limit_percent", ns_load_limit_percent);
                    editor.putString("ns_load_limit_enable", ns_load_limit_enable);
                    editor.putString("ns_on_pattern", ns_on_pattern);
                    editor.putString("media_redirect", media_redirect);
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so SendBroadcast can read frequency_limit back right away.
                    editor.apply();

                    msg.what = Const.getGET_SETTING_COMPLETE();
                    msg.obj = sc_seq;
                    mHandler.sendMessage(msg);
                    // Sent after the write so the broadcast carries the value just stored, subject
                    // to SendBroadcast's rounding rule.
                    SendBroadcast(mContext, "send_freq");
                }


                // Runs whenever the required keys parsed, whether or not the success check above
                // passed.
                ExecuteAD("ns", ns_use, nt_use, nt_rolling_time);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            cancel(true);
        }
    }


    private class GetNotiDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder jsonHtml = new StringBuilder();
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                if( conn != null ){
                    // Allows 20 seconds to connect, twice as long as the other tasks.
                    conn.setConnectTimeout(20000);
                    conn.setUseCaches(false);
                    if(conn.getResponseCode() == 200){
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        while(true){
                            String line = br.readLine();
                            if(line == null)
                                break;
                            jsonHtml.append(line+"\n");
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return jsonHtml.toString();
        }

        protected void onPostExecute(String str) {
            Message msg = new Message();
            // Created before parsing so a failed parse still delivers a list: either empty or
            // holding the items read before the error.
            ArrayList<NotiscreenNewsData> news_arr = new ArrayList<NotiscreenNewsData>();

            String ns_use = Const.getNS_USE();
            String nt_use = Const.getNT_USE();
            int nt_rolling_time = Const.getNT_ROLLING_TIME();

            NSLog.d(TAG, "api 수신 : "+str);

            try
            {
                JSONObject root = new JSONObject(str);
                JSONArray ja = root.getJSONArray("body");
                JSONArray ja_head = root.getJSONArray("head");

                // Each body item needs all four keys. One missing key throws and ends the whole
                // parse, which skips ExecuteAD but keeps the items already added.
                for(int i=0; i<ja.length(); i++)
                {
                    JSONObject jo = ja.getJSONObject(i);
                    String title = jo.getString("title");
                    String news_url = jo.getString("news_url");
                    String img = jo.getString("img");
                    String news_id = jo.getString("news_id");

                    news_arr.add(new NotiscreenNewsData(title, news_url, img, news_id));
                }


                // Head entries are read in order, so when several carry the same key, the last one
                // wins.
                for(int i=0; i<ja_head.length(); i++)
                {
                    JSONObject jo_head = ja_head.getJSONObject(i);

                    try
                    {
                        ns_use = jo_head.getString("ns_use");
                    }
                    catch (JSONException e)
                    {}

                    try
                    {
                        nt_use = jo_head.getString("nt_use");
                    }
                    catch (JSONException e)
                    {}

                    try
                    {
                        nt_rolling_time = jo_head.getInt("nt_rolling_time");
                    }
                    catch (JSONException e)
                    {}
                }

                ExecuteAD("nt", ns_use, nt_use, nt_rolling_time);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Sent on every path, including an empty reply.
            msg.what = Const.getGET_NEWS_DATA_COMPLETE();
            msg.obj = news_arr;
            mHandler.sendMessage(msg);
            cancel(true);
        }
    }


    /**
     * Only downloads: with no onPostExecute, the reply is dropped and nothing is reported back.
     */
    private class OneWayTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder jsonHtml = new StringBuilder();
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                if( conn != null ){
                    conn.setConnectTimeout(10000);
                    conn.setUseCaches(false);
                    if(conn.getResponseCode() == 200){
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        while(true){
                            String line = br.readLine();
                            if(line == null)
                                break;
                            jsonHtml.append(line+"\n");
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
            return jsonHtml.toString();
        }
    }

    /**
     * Broadcasts on the Const NEWSCREEN action. For send_freq, it adds the stored frequency_limit
     * and this app's package name.
     */
    private void SendBroadcast(Context mContext, String type)
    {
        Intent intent = new Intent(Const.getNEWSCREEN_BROADCAST_DATA());
        intent.putExtra("type", type);
        if(type.equals("send_freq"))
        {
            SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
            // The Const default applies if the key was never stored.
            int frequency_limit = pref.getInt("frequency_limit", Const.getFREQUENCY_LIMIT());
            // A frequency that is not a multiple of 5 becomes 5: 12 becomes 5, while 15 and 0 stay
            // as they are.
            if(frequency_limit % 5 != 0)
            {
                frequency_limit = 5;
            }
            intent.putExtra("frequency_limit", frequency_limit);
            intent.putExtra("package", mContext.getPackageName());
        }
        mContext.sendBroadcast(intent);
    }


    /**
     * Saves the three use flags, then starts or stops the two services. NewscreenService starts
     * only for ns_use "Y" with is_lockscreen set, stops for "N", and is left alone for any other
     * value. For notifications, "N" stops NotiscreenService at once. Any other value opens a
     * one-second window for another app to answer; after it, the service starts only for "Y" with
     * is_notiscreen set and no answer. Example: nt_use "y" opens the window, but the delayed check
     * then stops the service.
     */
    private void ExecuteAD(String type, String ns_use, String nt_use, int nt_rolling_time)
    {
        SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("ns_use", ns_use);
        editor.putString("nt_use", nt_use);
        editor.putInt("nt_rolling_time", nt_rolling_time);
        editor.apply();

        // Read after apply, so the flags just saved are already visible. is_lockscreen and
        // is_notiscreen are not written here and default to true.
        boolean is_lockscreen = pref.getBoolean("is_lockscreen", true);
        final boolean is_notiscreen = pref.getBoolean("is_notiscreen", true);

        if(ns_use.equals("Y") && is_lockscreen)
        {
            mContext.startService(new Intent(mContext, NewscreenService.class));
        }
        else if(ns_use.equals("N"))
        {
            mContext.stopService(new Intent(mContext, NewscreenService.class));
        }

        if(nt_use.equals("N"))
        {
            mContext.stopService(new Intent(mContext, NotiscreenService.class));
        }
        else
        {
            IntentFilter filter = new IntentFilter(Const.getNOTISCREEN_BROADCAST_DATA());
            try
            {
                // Unregistering first keeps the receiver from being registered twice. Android
                // throws IllegalArgumentException when it was not registered, and that exception
                // is ignored here.
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
            catch (IllegalArgumentException e)
            {}
            // Registered before the query goes out so that a reply arriving at once is still
            // counted.
            mContext.registerReceiver(mBroadcastReceiver, filter);


            SendBroadcastNoti("noti_query");    //다른 어플이 노티 서비스를 사용하고 있는지 체크

            // new Handler() binds to the current thread's Looper. ExecuteAD is called from
            // onPostExecute on the main thread, so the delayed check runs there.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    NSLog.d(TAG, "노티 브로드 실행 : "+nt_use+"/ "+is_notiscreen+"/ "+noti_response);
                    // noti_response is read only after the second has passed, so any reply
                    // received by then counts.
                    if(nt_use.equals("Y") && is_notiscreen && !noti_response)
                    {
                        mContext.startService(new Intent(mContext, NotiscreenService.class));
                        // other_notiscreen is false when this app starts the service and true on
                        // every other path, including when nt_use is not "Y".
                        editor.putBoolean("other_notiscreen", false);
                        editor.apply();
                    }
                    else
                    {
                        mContext.stopService(new Intent(mContext, NotiscreenService.class));
                        editor.putBoolean("other_notiscreen", true);
                        editor.apply();
                    }

                    // Ends the listening window opened above. A second call within the window has
                    // already closed it, so IllegalArgumentException only means it is closed.
                    try
                    {
                        mContext.unregisterReceiver(mBroadcastReceiver);
                    }
                    catch (IllegalArgumentException e)
                    {}
                }
            }, 1000); //1초
        }
    }

    private void SendBroadcastNoti(String type)
    {
        // Uses the same action mBroadcastReceiver listens for. This app's own noti_query reaches
        // the receiver but is ignored, because its type is not noti_response.
        Intent intent = new Intent(Const.getNOTISCREEN_BROADCAST_DATA());
        intent.putExtra("type", type);
        if(type.equals("noti_query"))
        {
            intent.putExtra("package", mContext.getPackageName());
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Counts only noti_response broadcasts from another package. A response naming this app's own
     * package leaves noti_response unchanged.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if( action.equals(Const.getNOTISCREEN_BROADCAST_DATA()) )
            {
                String type = intent.getStringExtra("type");
                if("noti_response".equals(type))
                {
                    String get_package = intent.getStringExtra("package");
                    if(!get_package.equals(mContext.getPackageName()))
                    {
                        noti_response = true;
                    }
                }
            }
        }
    };
}

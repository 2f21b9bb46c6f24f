/*
 * Downloads a URL as UTF-8 text on an AsyncTask and returns it to the caller's Handler as a
 * GET_HTML_COMPLETE message whose obj is a GetHtmlData pairing the requested URL with the body.
 * GetHtml stores the handler and the URL in fields before starting the task, and onPostExecute
 * reads them back on the main thread. One instance therefore serves one request at a time: a
 * second GetHtml call before the first completes replaces both fields. Every failure, including a
 * non-200 status, still sends a message.
 */
package com.velnorio.newscreen_sdk.API;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.velnorio.newscreen_sdk.Const.NewscreenConst;
import com.velnorio.newscreen_sdk.CustomFunction.NSLog;
import com.velnorio.newscreen_sdk.Data.GetHtmlData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the lock-screen ad page and posts GET_HTML_COMPLETE with a GetHtmlData. The body is ""
 * when the request fails, so the receiver still opens the screen.
 */
public class NewscreenGetHtml {

    private static final String TAG = NewscreenGetHtml.class.getSimpleName();
    private NewscreenConst Const = new NewscreenConst();

    /**
     * Both fields are read only in onPostExecute, after the background download.
     */
    private Handler mHandler;
    private String mUrl;

    private GetHtmlTask getHtmlTask;

    public void GetHtml(String url, Context context, Handler handler)
    {
        NSLog.d(TAG, "html 호출 : "+url);
        mHandler = handler;
        mUrl = url;
        getHtmlTask = new GetHtmlTask();
        getHtmlTask.execute(url);
    }

    /**
     * Type parameters: the URL string in, progress values unused, and the page text as the result.
     */
    private class GetHtmlTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder html = new StringBuilder();
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                if( conn != null ){
                    // Only the connect phase is bounded here, at 10 000 ms.
                    conn.setConnectTimeout(10000);
                    conn.setUseCaches(false);
                    // For any status other than 200 the builder stays empty, so the message
                    // carries "".
                    if(conn.getResponseCode() == 200){
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        while(true){
                            String line = br.readLine();
                            if(line == null)
                                break;
                            // readLine drops line terminators and each line gets "\n" back. For
                            // example, "a\r\nb" becomes "a\nb\n".
                            html.append(line+"\n");
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch(Exception ex){
                // Any exception (bad URL, connect timeout, read error) is printed and swallowed.
                // Whatever lines were appended before it are still returned.
                ex.printStackTrace();
            }
            return html.toString();
        }

        /**
         * Runs on the main thread, so the handler receives the message there.
         */
        protected void onPostExecute(String str) {
            Message msg = new Message();
            msg.what = Const.getGET_HTML_COMPLETE();
            msg.obj = new GetHtmlData(mUrl, str);
            mHandler.sendMessage(msg);
            cancel(true);
        }
    }
}

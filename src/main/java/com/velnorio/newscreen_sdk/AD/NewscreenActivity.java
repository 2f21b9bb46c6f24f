/*
 * Picks one of two load paths from the launching intent's "from" extra and shows the result in a
 * WebView inside a swipe-refresh layout. For "ns" it adds the lock-screen window flag and renders
 * HTML cached in the settings preferences. For any other value, including a missing extra, it
 * loads the adUrl extra. The layout and view ids are resolved by name at run time, so the host
 * package must provide resources called newscreen_activity, newscreen_swipe_layout and
 * newscreen_web_view.
 */
package com.velnorio.newscreen_sdk.AD;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnorio.newscreen_sdk.Const.NewscreenConst;
import com.velnorio.newscreen_sdk.CustomFunction.NewscreenSwipeRefreshLayout;

/**
 * 광고 화면. from=ns 이면 NewscreenReceiver 가 저장한 html 을 잠금화면 위에 보여주고,
 * 그 외 (nt, nt_setting) 에는 adUrl 을 불러온다. 당겨서 새로고침하면 페이지를 다시 불러온다.
 */
public class NewscreenActivity extends Activity {

    /**
     * Supplies the settings preference file name read on the ns path.
     */
    private NewscreenConst Const = new NewscreenConst();
    private NewscreenSwipeRefreshLayout mSwipeRefreshLayout;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String from = getIntent().getStringExtra("from");
        // Calling equals on the literal keeps a missing "from" extra (null) from throwing; null
        // simply takes the non-lock-screen path.
        if ("ns".equals(from)) {
            // 화면이 꺼질 때 열리므로 잠금화면 위에 보여준다
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // getIdentifier returns 0 when no resource has that name, so a host without these
        // resources fails here or when the casts below run.
        setContentView(getResources().getIdentifier("newscreen_activity", "layout", getPackageName()));
        mSwipeRefreshLayout = (NewscreenSwipeRefreshLayout) findViewById(getResources().getIdentifier("newscreen_swipe_layout", "id", getPackageName()));
        mWebView = (WebView) findViewById(getResources().getIdentifier("newscreen_web_view", "id", getPackageName()));

        mWebView.getSettings().setJavaScriptEnabled(true);
        // 링크는 WebView 안에서 열고, 로딩이 끝나면 새로고침 표시를 멈춘다
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // A pull calls reload. The spinner it raises stays on until onPageFinished above turns it
        // off, so these two listeners only work as a pair.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });

        if ("ns".equals(from)) {
            SharedPreferences pref = getSharedPreferences(Const.getKEY_NEWSCREEN_SETTING(), MODE_PRIVATE);
            // The base URL lets relative links and assets in the cached HTML resolve against the
            // page it was fetched from. Missing keys fall back to empty strings, which gives a
            // blank page rather than an error.
            mWebView.loadDataWithBaseURL(pref.getString("html_url", ""), pref.getString("html_str", ""), "text/html", "UTF-8", null);
        } else {
            // Every caller that does not pass ns must pass adUrl, because this path reads nothing
            // from preferences.
            mWebView.loadUrl(getIntent().getStringExtra("adUrl"));
        }
    }
}

/*
 * Shows an SDK web page in a WebView whose JavaScript can call a RKCommonJsForWeb object under the
 * name huounion. start puts the url and switchLogin into the intent, and onCreate builds the
 * bridge with switchLogin, using 0 when it is absent. RKWebPayActivity reuses show with its own
 * bridge.
 */
package com.zenrotor.huounion.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrotor.huounion.sdk.pay.RKCommonJsForWeb;

/**
 * SDK网页：页面通过 huounion 调用 RKCommonJsForWeb
 */
public class RKWebViewActivity extends Activity {
    public static void start(Activity activity, String title, String url, int type, int switchLogin, boolean showTitle) {
        activity.startActivity(new Intent(activity, RKWebViewActivity.class)
                .putExtra("url", url).putExtra("switchLogin", switchLogin));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(this, new RKCommonJsForWeb(this, getIntent().getIntExtra("switchLogin", 0)), getIntent().getStringExtra("url"));
    }

    /**
     * Builds a new WebView each time and makes it the whole content view of the activity. The
     * plain WebViewClient keeps link navigation inside this WebView instead of opening a browser.
     * The bridge is added before loadUrl, so the first page can already reach huounion.
     */
    static void show(Activity activity, RKCommonJsForWeb jsForWeb, String url) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(jsForWeb, "huounion");
        activity.setContentView(webView);
        webView.loadUrl(url);
    }
}

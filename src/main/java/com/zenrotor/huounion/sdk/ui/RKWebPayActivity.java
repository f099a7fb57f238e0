/*
 * Hosts the union web cashier. start passes the pay URL, price and product name in the intent, and
 * onCreate builds a RKCommonJsForWeb bridge with them and loads the page in a WebView. The
 * activity forwards onResume, onActivityResult and onDestroy to that bridge. Payment failures
 * reported by the bridge reach the game as code -1.
 */
package com.zenrotor.huounion.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.PayResultListener;
import com.zenrotor.huounion.sdk.pay.RKCommonJsForWeb;
import com.zenrotor.huounion.sdk.util.PhoneInfoMap;

/**
 * 联运H5收银台
 */
public class RKWebPayActivity extends Activity {
    private RKCommonJsForWeb jsForWeb;

    public static void start(Activity activity, String orderId, String payUrl, float price, String productName) {
        activity.startActivity(new Intent(activity, RKWebPayActivity.class)
                .putExtra("url", payUrl).putExtra("price", price).putExtra("productName", productName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge is created here so that onResume, which runs right after onCreate, finds
        // jsForWeb already set.
        jsForWeb = new RKCommonJsForWeb(this, PhoneInfoMap.getInstance().getClientKey(), new PayResultListener() {
            @Override
            public void payFail(String orderId, float money, boolean queryOrder, String msg) {
                HuoUnionPayFetcher.onChannelPayResult(-1, msg);
            }
        });
        // The price defaults to 0 when the intent carries none. The product name is passed through
        // a static setter, so it is not tied to this bridge instance.
        jsForWeb.setChargeMoney(getIntent().getFloatExtra("price", 0));
        RKCommonJsForWeb.setProduct_name(getIntent().getStringExtra("productName"));
        RKWebViewActivity.show(this, jsForWeb, getIntent().getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        jsForWeb.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsForWeb.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        jsForWeb.onDestory();
        super.onDestroy();
    }
}

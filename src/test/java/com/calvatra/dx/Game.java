package com.calvatra.dx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.zenrotor.huounion.sdk.HuoUnionSDK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.function.BooleanSupplier;

import unionserver.UnionServer;

/** Starts the game as a user would: the union server stand-in, then MainActivity. */
class Game {
    static UnionServer server;

    static UnionServer server() throws Exception {
        if (server == null) {
            server = UnionServer.start(new URL(param("base_url")).getPort(), param("client_key"));
        }
        return server;
    }

    static String param(String key) {
        return HuoUnionSDK.getInstance().getSDKParams().getString(key);
    }

    static ActivityController<MainActivity> launch() throws Exception {
        server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> pageUrl(controller.get()).contains("cp_user_token="));
        return controller;
    }

    static String pageUrl(MainActivity activity) {
        WebView webView = activity.findViewById(100);
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}

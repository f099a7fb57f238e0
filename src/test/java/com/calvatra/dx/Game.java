package com.calvatra.dx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.pay.RKCommonJsForWeb;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import unionserver.UnionServer;

/** Starts the game as a user would: the union server stand-in, then MainActivity. */
class Game {
    /**
     * Started once and shared by all tests; its events are cleared on each launch.
     */
    static UnionServer server;

    static UnionServer server() throws Exception {
        if (server == null) {
            // Port and key come from the same config the SDK reads, so both sides agree.
            server = UnionServer.start(new URL(param("base_url")).getPort(), param("client_key"));
        }
        return server;
    }

    static String param(String key) {
        return HuoUnionSDK.getInstance().getSDKParams().getString(key);
    }

    static ActivityController<MainActivity> launch() throws Exception {
        server().events().clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup returns before login ends. The URL holds cp_user_token only after login, so wait
        // for it.
        waitFor(() -> pageUrl(controller.get()).contains("cp_user_token="));
        return controller;
    }

    static String pageUrl(MainActivity activity) {
        WebView webView = activity.findViewById(100);
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        // Empty rather than null when nothing has loaded, so callers may use contains and equals
        // directly.
        return url == null ? "" : url;
    }

    /** The page's GameSdkPlugin, as Cordova's PluginManager holds it. */
    static CordovaPlugin plugin(MainActivity activity) {
        return ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getPluginManager().getPlugin("GameSdkPlugin");
    }

    /** Runs a page action through Cordova's PluginManager and returns what the plugin answered. */
    static String exec(MainActivity activity, String action, String... args) throws Exception {
        CordovaPlugin plugin = plugin(activity);
        final String[] answer = {null};
        // Keeps the last result the plugin sends. The answer stays null if none is sent during
        // execute.
        CallbackContext callback = new CallbackContext("GameSdkPlugin1", plugin.webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = result.getMessage();
            }
        };
        // execute returns false for actions the plugin does not know.
        assertTrue(plugin.execute(action, new JSONArray(Arrays.asList(args)), callback));
        return answer[0];
    }

    /** Whether the union server stand-in received an event of that type and status whose context holds the text. */
    static boolean reported(String type, String status, String context) {
        for (JsonObject event : server.events()) {
            // Missing fields read as empty, so an event without context matches only an empty
            // text.
            if (type.equals(text(event, "type")) && status.equals(text(event, "status")) && text(event, "context").contains(context)) {
                return true;
            }
        }
        return false;
    }

    /** Answers the activity's pending permission request as the user would, with the same result for each. */
    static void answerPermissions(Activity activity, int result) {
        // Robolectric records requestPermissions as a started activity for result. Answering it
        // with the same extras delivers onRequestPermissionsResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Waits for the activity to start one of the given class and returns its intent. */
    static Intent started(Activity activity, Class<?> type) throws InterruptedException {
        Intent[] found = {null};
        // Consumes started activities until one of the type appears. Others are discarded.
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The WebView that an SDK page shows. */
    static WebView web(Activity page) {
        // Expects the WebView to be the first child of the content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The JS interface "huounion" of an SDK page. */
    static RKCommonJsForWeb bridge(Activity page) {
        return (RKCommonJsForWeb) shadowOf(web(page)).getJavascriptInterface("huounion");
    }

    static String text(JsonObject event, String name) {
        return event.has(name) ? event.get(name).getAsString() : "";
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10-second limit. Each pass runs queued main-looper work so posted callbacks can
        // complete.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}

/*
 * Checks how the game starts: MainActivity in portrait, and a splash dialog fragment that closes
 * within two seconds. It also checks a channel login whose mem id and token appear in the page
 * URL, retries after login failure codes, and page actions dispatched through Cordova's plugin
 * manager.
 */
package com.calvatra.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsSplashLogsInAndLoadsTheGamePage() throws Exception {
        MainActivity activity = Game.launch().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        UserToken token = HuoUnionSDK.getInstance().getSdkToken();
        // The page is the bundled index.html with fixed channel values, the logged-in mem id and
        // token, and appId 16, in exactly this order.
        assertEquals("file:///android_asset/www/index.html?channel=qilinjubao&td_channelid=qilinjubao_yltx"
                + "&cp_mem_id=" + token.cp_mem_id + "&cp_user_token=" + token.cp_user_token + "&appId=16", Game.pageUrl(activity));
        // The activity keeps the splash under fragment tag df.
        SplashDialogFragment splash = (SplashDialogFragment) activity.getFragmentManager().findFragmentByTag("df");
        assertTrue(splash.getDialog().isShowing());
        // Advancing the looper by two seconds lets the splash dismiss itself; afterwards its
        // dialog may be null or merely hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.getDialog() != null && splash.getDialog().isShowing());
    }

    @Test
    public void failedOrCancelledXiaomiLoginIsRetried() throws Exception {
        // MiCommplatform answers the next login with this code; launch still ends with a token in
        // the page URL, and a status-1 login event follows.
        MiCommplatform.setNextLoginCode(-12);
        MainActivity activity = Game.launch().get();
        Game.waitFor(() -> Game.reported("login", "1", "登录取消"));

        String page = Game.pageUrl(activity);
        MiCommplatform.setNextLoginCode(-18003);
        // Logging in again with the second code reloads the page, which then carries the SDK's
        // current token.
        activity.sdkLogin(false);
        Game.waitFor(() -> !Game.pageUrl(activity).equals(page));
        Game.waitFor(() -> Game.reported("login", "1", "登录失败"));
        assertTrue(Game.pageUrl(activity).contains("cp_user_token=" + HuoUnionSDK.getInstance().getToken()));
    }

    @Test
    public void pageActionsGoThroughCordovasPluginManager() throws Exception {
        MainActivity activity = Game.launch().get();

        // The login action answers finish at once, enterGame logs under the game's tag, and an
        // unknown action makes execute return false.
        assertEquals("\"finish\"", Game.exec(activity, "login", "{}"));
        Game.exec(activity, "enterGame", "{}");
        assertTrue(ShadowLog.getLogsForTag("守卫主公").stream().anyMatch(log -> log.msg.equals("提交进入游戏")));
        assertFalse(Game.plugin(activity).execute("noSuchAction", new JSONArray(), null));
    }
}

/*
 * Drives the JavaScript bridge of the SDK's web page from Java, as the page's script would, under
 * Robolectric. It then checks what reaches the game activity, the HuoUnionSDK singleton, toasts
 * and the intents the page starts. openPage has the game start the page and builds the page
 * activity from the intent the game recorded. next drains the main looper before taking the next
 * started intent, so work a bridge call queued there has run first.
 */
package com.calvatra.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrotor.huounion.sdk.Configs;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.pay.RKCommonJsForWeb;
import com.zenrotor.huounion.sdk.ui.RKWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest {
    /**
     * openPage asserts that the page's WebView loaded exactly this URL, so a page that never
     * loaded fails at setup rather than at a later bridge call.
     */
    static final String PAGE = "file:///android_asset/www/index.html";

    static RKWebViewActivity openPage(MainActivity game, int switchLogin) throws Exception {
        RKWebViewActivity.start(game, null, PAGE, 1, switchLogin, true);
        // Under Robolectric, start only records the intent, so the activity is built from the
        // intent that the game recorded.
        RKWebViewActivity page = Robolectric.buildActivity(RKWebViewActivity.class, Game.started(game, RKWebViewActivity.class)).setup().get();
        assertEquals(PAGE, shadowOf(Game.web(page)).getLastLoadedUrl());
        return page;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk through the
     * started intents in order and give null once none are left.
     */
    static Intent next(RKWebViewActivity page) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void loginSuccessSavesTheUserClosesThePageAndTellsTheGame() throws Exception {
        MainActivity game = Game.launch().get();
        RKWebViewActivity page = openPage(game, 1);
        RKCommonJsForWeb bridge = Game.bridge(page);
        // Before any login the user list is expected to be an empty string, not an empty JSON
        // array.
        assertEquals("", bridge.userList());

        // Two logins with the same user name and different passwords are expected to leave one
        // saved entry carrying the later password, "pw2".
        bridge.loginSuccess("m9", "t9", "阿青", "pw");
        bridge.loginSuccess("m9", "t9", "阿青", "pw2");
        Game.waitFor(page::isFinishing);
        // The member id and token are expected as adjacent query parameters, each bounded by '&',
        // in the game's page URL.
        assertTrue(Game.pageUrl(game).contains("&cp_mem_id=m9&cp_user_token=t9&"));
        JsonArray users = JsonParser.parseString(bridge.userList()).getAsJsonArray();
        assertEquals(1, users.size());
        assertEquals("阿青", users.get(0).getAsJsonObject().get("username").getAsString());
        assertEquals("pw2", users.get(0).getAsJsonObject().get("password").getAsString());

        bridge.refreshToken("t10");
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject info = JsonParser.parseString(bridge.getUserInfo()).getAsJsonObject();
        assertEquals("t10", info.get("token").getAsString());
        // client_key in the app params is expected under the key clientKey, and switchLogin is
        // expected to echo the 1 given to openPage.
        assertEquals(Game.param("app_id"), info.get("app_id").getAsString());
        assertEquals(Game.param("client_key"), info.get("clientKey").getAsString());
        assertEquals(Configs.RSA_PUBLIC_KEY, info.get("rsaKey").getAsString());
        assertEquals(1, info.get("switchLogin").getAsInt());
    }

    @Test
    public void pageNotificationsReachTheGame() throws Exception {
        MainActivity game = Game.launch().get();
        RKCommonJsForWeb bridge = Game.bridge(openPage(game, 0));

        bridge.notifyLoginSuccess("{\"cp_mem_id\":\"m7\",\"cp_user_token\":\"t7\"}");
        Game.waitFor(() -> Game.pageUrl(game).contains("&cp_mem_id=m7&cp_user_token=t7&"));
        // An is_auth of 2 in the page's JSON is expected to set the boolean isAuth to true.
        bridge.notifyAuthInfo("{\"is_auth\":2,\"birthday\":\"2000-01-01\",\"real_name\":\"张三\",\"id_card\":\"110\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HuoUnionSDK.getInstance().getSdkToken().authInfo.isAuth);
        assertEquals("张三", HuoUnionSDK.getInstance().getSdkToken().authInfo.realName);

        bridge.loginFail("密码错误");
        // After loginFail, the condition is that the game's URL no longer holds t7 and does hold
        // the SDK's current token.
        Game.waitFor(() -> !Game.pageUrl(game).contains("t7") && Game.pageUrl(game).contains(HuoUnionSDK.getInstance().getToken()));
        // memId is read before changeAccount, so the reported switch is matched against the member
        // who was logged in when the switch was asked.
        String memId = HuoUnionSDK.getInstance().getSdkToken().cp_mem_id;
        bridge.changeAccount();
        Game.waitFor(() -> Game.reported("switchLogin", "2", memId));
    }

    @Test
    public void linksStartTheirIntentsOrSayWhyNot() throws Exception {
        MainActivity game = Game.launch().get();
        RKWebViewActivity page = openPage(game, 0);
        RKCommonJsForWeb bridge = Game.bridge(page);

        bridge.openWeb("{\"type\":2,\"url\":\"file:///android_asset/www/help.html\"}");
        Intent web = next(page);
        assertEquals(RKWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/www/help.html", web.getStringExtra("url"));
        bridge.contactService("12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", next(page).getDataString());
        bridge.contactServiceg("k1");
        assertTrue(next(page).getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        bridge.openPhone("10086");
        Intent dial = next(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        bridge.outWeb("https://example.com/a");
        assertEquals("https://example.com/a", next(page).getDataString());
        // isInstallApplication answers 1 or 0, not a boolean.
        assertEquals(1, bridge.isInstallApplication("com.yltx.qljb"));
        assertEquals(0, bridge.isInstallApplication("com.tencent.mobileqq"));
        bridge.toast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        bridge.setScreenOrientation(0);
        assertEquals(0, page.getRequestedOrientation());
        // After a request for orientation 0, the getter is still expected to return the string
        // "1", so it does not echo the requested value.
        assertEquals("1", bridge.getScreenOrientation());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no activity resolves. This drives the QQ and outWeb calls below into their failure
        // paths.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openQq("12345");
        next(page);
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        // Clearing the latest toast here keeps the next assertion from passing on the toast that
        // openQq left.
        bridge.toast("");
        bridge.joinQqgroup("k1");
        next(page);
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        bridge.outWeb("nothing://a");
        // No assertion follows, so outWeb with a scheme that nothing handles only has to return
        // without throwing.
        next(page);

        // A distinctive token is set directly, so the URL check below shows that the failed
        // authentication reloads the game page with the current token.
        HuoUnionSDK.getInstance().getSdkToken().cp_user_token = "t-auth";
        bridge.notifyAuthInfo("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Game.pageUrl(game).contains("&cp_user_token=t-auth&"));
    }
}

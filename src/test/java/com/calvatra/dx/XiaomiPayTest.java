/*
 * Runs the Xiaomi payment path through the game activity against the MiCommplatform stub and the
 * local union server. It checks the permission handling, the MiBuyInfo handed to the stub and the
 * "pay" events reported back. The stub's static setNextPayCode and holdNextPay only shape the next
 * miUniPay call, so each is set just before the pay it targets.
 */
package com.calvatra.dx;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XiaomiPayTest {
    /**
     * nPrice is sent as a JSON string. An nPrice of "650" is expected to reach Xiaomi as amount 7,
     * while "0" is rejected before any Xiaomi call.
     */
    static String order(String orderId, String nPrice) {
        return "{\"productId\":\"p9\",\"nPrice\":\"" + nPrice + "\",\"productName\":\"元宝\",\"productDesc\":\"60元宝\",\"orderId\":\""
                + orderId + "\",\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"阿青\",\"roleLevel\":\"12\"}";
    }

    /** Pays without the permissions and answers PayImpl's request with the result; returns the page's answer. */
    static String payAnsweringPermissions(MainActivity activity, String orderId, int result) throws Exception {
        Game.answerPermissions(activity, PERMISSION_GRANTED);
        // The page's answer is returned at once, before the payment ends, so it is
        // {"succCode":"0"} even when the payment later reports unpaid.
        String answer = Game.exec(activity, "pay", order(orderId, "650"));
        // peekNextStartedActivityForResult leaves the queued intent in place. The permission
        // answer is given only once a start for result is pending.
        Game.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Game.answerPermissions(activity, result);
        return answer;
    }

    @Test
    public void payGoesOnWhenPermissionsAreGrantedAndXiaomiAnswersUnpaid() throws Exception {
        MainActivity activity = Game.launch().get();
        // The role is committed first because the role fields in the extra info bundle are checked
        // against it.
        Game.exec(activity, "commitRoleInfo", RoleAndAccountTest.role("r1", "12", 0));

        assertEquals("{\"succCode\":\"0\"}", payAnsweringPermissions(activity, "A1", PERMISSION_GRANTED));
        Game.waitFor(() -> Game.reported("pay", "1", "A1|支付失败"));

        MiBuyInfo buy = MiCommplatform.getInstance().getLastBuyInfo();
        assertEquals("A1", buy.getCpOrderId());
        // cpUserInfo joins the order id, the product id and the app_id with "||".
        assertEquals("A1||p9||" + Game.param("app_id"), buy.getCpUserInfo());
        assertEquals(1, buy.getCount());
        assertEquals(7, buy.getAmount());
        Bundle role = buy.getExtraInfo();
        assertEquals("阿青", role.getString("roleName"));
        assertEquals("r1", role.getString("roleId"));
        assertEquals("12", role.getString("lv"));
        assertEquals("3", role.getString("vip"));
        assertEquals("一区", role.getString("serverName"));
    }

    @Test
    public void xiaomiResultCodes() throws Exception {
        MainActivity activity = Game.launch().get();
        // With both permissions granted up front, these pays go straight to Xiaomi without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);

        MiCommplatform.setNextPayCode(0);
        Game.exec(activity, "pay", order("B1", "100"));
        // A result of 0 is expected as event code "2" with context "cpOrderId|server order id",
        // and server ids start with "u".
        Game.waitFor(() -> Game.reported("pay", "2", "B1|u"));
        MiCommplatform.setNextPayCode(-18004);
        Game.exec(activity, "pay", order("B2", "100"));
        Game.waitFor(() -> Game.reported("pay", "1", "B2|支付取消"));

        MiCommplatform.holdNextPay();
        Game.exec(activity, "pay", order("B3", "100"));
        // B4 arrives while B3 is held open, so the stub answers PAY_ALREADY_STARTED and the toast
        // says so.
        Game.exec(activity, "pay", order("B4", "100"));
        Game.waitFor(() -> "已经启动支付了……".equals(ShadowToast.getTextOfLatestToast()));
        MiCommplatform.getInstance().finishOpenPay(0);
        Game.waitFor(() -> Game.reported("pay", "2", "B4|u"));
        for (JsonObject event : Game.server.events()) {
            // substring(3) removes "B4|" (three characters), leaving the server order id. The held
            // success is reported with B4's id, while that server order was created for B3.
            if (Game.text(event, "context").startsWith("B4|u")) {
                assertEquals("B3", Game.text(Game.server.order(Game.text(event, "context").substring(3)), "cpOrderId"));
            }
        }
    }

    @Test
    public void payErrors() throws Exception {
        MainActivity activity = Game.launch().get();

        Game.exec(activity, "pay", order("C1", "0"));
        Game.waitFor(() -> Game.reported("pay", "1", "C1|小米游戏只支持定额支付"));
        Game.exec(activity, "pay", order("", "100"));
        // An empty order id brings back the union server's own 400 message as the reported
        // context.
        Game.waitFor(() -> Game.reported("pay", "1", "cpOrderId and productId are required"));
        payAnsweringPermissions(activity, "C2", PERMISSION_DENIED);
        Game.waitFor(() -> Game.reported("pay", "1", "C2|小米游戏需要使用手机账户权限获取小米账号"));
        assertEquals("小米游戏需要使用的权限被禁用", ShadowToast.getTextOfLatestToast());
    }
}

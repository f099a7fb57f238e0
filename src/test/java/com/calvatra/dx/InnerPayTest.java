/*
 * Tests the H5 cashier path of payment. With the platform parameter set to RKInnerPayImpl's plugin
 * type, a pay action from the page starts RKWebPayActivity. That activity's page passes encrypted,
 * RSA-signed data to the huoPay method of the huounion bridge. Helpers open the cashier for an
 * order, extract the huoPay argument from the cashier page, and build encrypted cashier data from
 * a response and a signature using the client key. Outcomes are read from events the union server
 * received and from toasts.
 */
package com.calvatra.dx;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.innersdk.RKInnerPayImpl;
import com.zenrotor.huounion.sdk.pay.RKCommonJsForWeb;
import com.zenrotor.huounion.sdk.pay.alipay.AlipayImpl;
import com.zenrotor.huounion.sdk.ui.RKWebPayActivity;
import com.zenrotor.huounion.sdk.util.AuthCodeUtil;
import com.zenrotor.huounion.sdk.util.RSAUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import unionserver.UnionServer;

@RunWith(RobolectricTestRunner.class)
public class InnerPayTest {
    /** Pays from the page with the platform setting 4 and opens the H5 cashier that the SDK starts. */
    static ActivityController<RKWebPayActivity> openCashier(String orderId) throws Exception {
        MainActivity game = Game.launch().get();
        // Switches payment to the inner plugin type on the SDK's shared params just before the pay
        // action.
        HuoUnionSDK.getInstance().getSDKParams().setProperty("platform", "" + RKInnerPayImpl.PLUGIN_TYPE);
        Game.exec(game, "pay", XiaomiPayTest.order(orderId, "650"));
        // The cashier is built from the intent the game started, so it sees the same extras.
        return Robolectric.buildActivity(RKWebPayActivity.class, Game.started(game, RKWebPayActivity.class)).setup();
    }

    /** What the cashier page hands to huoPay. */
    static String cashierData(RKWebPayActivity cashier) throws Exception {
        // Fetches the loaded cashier URL's content. Because the leading .* is greedy and (?s) lets
        // it span lines, this takes the quoted argument of the last huoPay("...") call. If nothing
        // matches, the whole page is returned unchanged.
        String page = new String(new URL(shadowOf(Game.web(cashier)).getLastLoadedUrl()).openStream().readAllBytes(), UTF_8);
        return page.replaceAll("(?s).*huoPay\\(\"([^\"]*)\"\\).*", "$1");
    }

    /**
     * Mirrors what the page receives: a JSON object holding sign and responcedata, encrypted with
     * the client key.
     */
    static String encode(String responcedata, String sign) {
        JsonObject data = new JsonObject();
        data.addProperty("sign", sign);
        data.addProperty("responcedata", responcedata);
        return UnionServer.authcodeEncode(data.toString(), Game.param("client_key"));
    }

    @Test
    public void payOpensTheCashierWhoseDataStartsTheChannelsPayment() throws Exception {
        RKWebPayActivity cashier = openCashier("H1").get();

        // The cashier URL starts with base_url plus cashier?order_id=u, and the order's product
        // name is kept statically on RKCommonJsForWeb.
        assertTrue(shadowOf(Game.web(cashier)).getLastLoadedUrl().startsWith(Game.param("base_url") + "cashier?order_id=u"));
        assertEquals("元宝", RKCommonJsForWeb.getProduct_name());
        // Passing the page's own data to huoPay starts the channel payment, which here ends in a
        // status-1 pay event for H1.
        Game.bridge(cashier).huoPay(cashierData(cashier));
        Game.waitFor(() -> Game.reported("pay", "1", "H1|支付失败"));
    }

    @Test
    public void orderTrackingAndTheActivityReachThePayment() throws Exception {
        ActivityController<RKWebPayActivity> controller = openCashier("H2");
        RKCommonJsForWeb bridge = Game.bridge(controller.get());
        bridge.huoPay(cashierData(controller.get()));
        Game.waitFor(() -> Game.reported("pay", "1", "H2|支付失败"));

        // After callPay for u2, the next resume reaches AlipayImpl once and leads to a status-1
        // pay report. A second resume plus payNotify leads to another report, and the count below
        // shows the first report is sent only once.
        bridge.callPay("{\"order_id\":\"u2\",\"status\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        int resumed = AlipayImpl.resumed;
        controller.pause().resume();
        assertEquals(resumed + 1, AlipayImpl.resumed);
        Game.waitFor(() -> Game.reported("pay", "1", "取消支付"));
        controller.pause().resume();
        bridge.payNotify("{\"order_id\":\"u2\"}");
        Game.waitFor(() -> Game.reported("pay", "1", "未支付或支付结果未知"));
        assertEquals(1, Game.server.events().stream().filter(event -> Game.text(event, "context").endsWith("取消支付")).count());

        int results = AlipayImpl.results;
        int destroyed = AlipayImpl.destroyed;
        // An activity result and destroy each reach AlipayImpl exactly once, as its static
        // counters show.
        shadowOf(controller.get()).callOnActivityResult(1, 0, null);
        controller.pause().stop().destroy();
        assertEquals(results + 1, AlipayImpl.results);
        assertEquals(destroyed + 1, AlipayImpl.destroyed);
    }

    @Test
    public void cashierDataRulesAndErrors() throws Exception {
        RKWebPayActivity cashier = openCashier("H3").get();
        String key = Game.param("client_key");
        // A round trip with the client key returns the multibyte UTF-8 text intact; decoding with
        // any other key gives an empty result.
        assertEquals("{\"a\":\"元宝\"}", AuthCodeUtil.authcodeDecode(UnionServer.authcodeEncode("{\"a\":\"元宝\"}", key), key));
        assertEquals("", AuthCodeUtil.authcodeDecode(UnionServer.authcodeEncode("{\"a\":\"元宝\"}", key), key + "x"));

        String data = "{\"channel\":\"alipay\",\"cpOrderId\":\"u3\",\"productPrice\":6.5}";
        // A freshly generated key pair signs the same data, so the checks below can tell the SDK's
        // key apart from another one.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(other.getPrivate());
        signature.update(data.getBytes(UTF_8));
        String otherSign = Base64.getEncoder().encodeToString(signature.sign());
        String otherKey = Base64.getEncoder().encodeToString(other.getPublic().getEncoded());
        // The server's signature verifies with RKCommonJsForWeb's public key but not with the
        // other key, while the other signature verifies with its own key.
        assertTrue(RSAUtils.verify(data.getBytes(UTF_8), RKCommonJsForWeb.RSA_PUBLIC_KEY, Game.server.sign(data)));
        assertFalse(RSAUtils.verify(data.getBytes(UTF_8), otherKey, Game.server.sign(data)));
        assertTrue(RSAUtils.verify(data.getBytes(UTF_8), otherKey, otherSign));

        RKCommonJsForWeb bridge = Game.bridge(cashier);
        // Cleared so the final count sees only pay events caused by the calls below.
        Game.server.events().clear();
        // None of these three inputs may report a pay event: a signature from the wrong key, a
        // correctly signed but unsupported channel, and text that is not cashier data. The last
        // two are awaited through their toasts.
        bridge.huoPay(encode(data, otherSign));
        bridge.huoPay(encode(data.replace("alipay", "wxpay"), Game.server.sign(data.replace("alipay", "wxpay"))));
        Game.waitFor(() -> "暂不支持此支付方式".equals(ShadowToast.getTextOfLatestToast()));
        bridge.huoPay("not cashier data");
        Game.waitFor(() -> "支付参数读取失败".equals(ShadowToast.getTextOfLatestToast()));
        // Only correctly signed data for the supported channel starts the payment, producing the
        // single pay event for H3.
        bridge.huoPay(encode(data, Game.server.sign(data)));
        Game.waitFor(() -> Game.reported("pay", "1", "H3|支付失败"));
        assertEquals(1, Game.server.events().stream().filter(event -> Game.text(event, "type").equals("pay")).count());
    }
}

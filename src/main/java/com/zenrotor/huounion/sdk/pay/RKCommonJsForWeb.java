/*
 * Bridges page script in an SDK web screen to native login, payment, account and contact actions.
 * Methods marked @JavascriptInterface are callable from page script and arrive on the WebView's
 * bridge thread. Most of them post their work through a Handler bound to the constructing thread,
 * where they finish the host Activity or notify the game callback. Payment goes from huoPay, which
 * verifies a signed order and loads a channel class by reflection, to that channel object. The
 * host activity must forward onResume, onActivityResult and onDestory so the channel and the
 * pending H5 order can react.
 */
package com.zenrotor.huounion.sdk.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zenrotor.huounion.sdk.Configs;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.ToastUtils;
import com.zenrotor.huounion.sdk.domain.NotProguard;
import com.zenrotor.huounion.sdk.domain.pojo.User;
import com.zenrotor.huounion.sdk.domain.pojo.UserDb;
import com.zenrotor.huounion.sdk.domain.pojo.UserInfoWeb;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.google.gson.Gson;
import com.zenrotor.huounion.sdk.ui.RKWebViewActivity;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.store.UserDbStore;
import com.zenrotor.huounion.sdk.util.AuthCodeUtil;
import com.zenrotor.huounion.sdk.util.DeviceUtil;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.PhoneInfoMap;
import com.zenrotor.huounion.sdk.util.RSAUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NotProguard
public class RKCommonJsForWeb {
    private static final String TAG = RKCommonJsForWeb.class.getSimpleName();
    /**
     * Public key used in huoPay to check the signature over the decoded "responcedata" text before
     * any order is trusted.
     */
    public static String RSA_PUBLIC_KEY ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOvTgQeOuMIop6psK0Mk58fHurSbx4pKye3reS5a6Lax3IrLazLGKQEnd+S+1q5BBVwc+JCJi/AUdbJeDkx+cCfE0MLbNt5DiZeKBN/hV4C+pOm0AjEkWQmJfIzsgfVpcifn1R5KsgZ0FtbfO7MOFAcYoxHCYZduX4jhIZbgxrmwIDAQAB";

    /**
     * Host screen; most bridge actions close it via finish once their result is delivered.
     */
    private Activity context;
    IHuoPay iHuoPay;

    private  static Map<String, String> payMap;
    static {
        payMap = new HashMap<String, String>();
        payMap.put("alipay", "impl.AlipayImpl");
        payMap.put("spay", "impl.SpayImpl");
        payMap.put("payeco", "impl.PayecoImpl");
        payMap.put("heepay", "impl.HeepayImpl");
        payMap.put("nowpay", "impl.NowpayImpl");
        payMap.put("zwxpay", "impl.ZwxpayImpl");
        payMap.put("unionpay", "impl.UnionpayImpl");
        payMap.put("jubaopay", "impl.JubaopayImpl");
        payMap.put("wxapppay", "impl.WxapppayImpl");
    }

    /**
     * Login-screen constructor: authKey and iPayListener stay null, so payment calls are not meant
     * for this form. new Handler() binds to this thread's Looper, so construction must happen on a
     * Looper thread, normally the main one.
     */
    public RKCommonJsForWeb(Activity context, int switchLogin) {
        this.context = context;
        this.switchLogin = switchLogin;
        handler = new Handler();
    }
    /**
     * Field initializers run before any constructor body regardless of position, so the value set
     * by the first constructor survives; the payment constructor leaves it 0.
     */
    private int switchLogin = 0;
    /**
     * Payment constructor: authKey decodes huoPay data and iPayListener receives failure and
     * cancellation reports.
     */
    public RKCommonJsForWeb(Activity context, String authKey, PayResultListener iPayListener) {
        this.context = context;
        this.authKey = authKey;
        this.iPayListener = iPayListener;
        handler = new Handler();

    }

    private String authKey;
    private String username;
    private String password;
    /**
     * Amount forwarded to the channel and to every payFail report; stays 0 unless setChargeMoney
     * is called.
     */
    private float chargeMoney;
    private PayResultListener iPayListener;
    /**
     * Order id of an H5 payment the page started; onResume reports it as cancelled if it is still
     * set when the user returns.
     */
    private String h5orderId = null;

    public void setChargeMoney(float chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    /**
     * Static, so the value is shared by every bridge instance.
     */
    private static String product_name;

    public static String getProduct_name() {
        return product_name;
    }

    public static void setProduct_name(String product_name) {
        RKCommonJsForWeb.product_name = product_name;
    }


    @JavascriptInterface
    public int isInstallApplication(String appPackgeName) {
        // -1 is returned when the lookup throws; otherwise DeviceUtil's own result is passed
        // through.
        int result = -1;
        try {
            result = DeviceUtil.isInstallApplication(context, appPackgeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    @JavascriptInterface
    public String getUsername() {
        return username;
    }

    @JavascriptInterface
    public String getPassword() {
        return password;
    }

    /**
     * Runs directly on the bridge thread; any failure to show the toast is only logged.
     */
    @JavascriptInterface
    public void toast(String msg) {
        try {
            LogUtils.d("toast", msg);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Silently does nothing when data is empty or the signature check fails; a toast appears only
     * on a parse or load error.
     */
    @JavascriptInterface
    public void huoPay(final String data) {
        LogUtils.e(TAG, "data=" + data);
        // Clears any pending H5 order so a later onResume does not report it as cancelled.
        h5orderId = null;

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        String result = AuthCodeUtil.authcodeDecode(
                                data, authKey);
                        LogUtils.e(TAG, "解密后的数据="+result);
                        JSONObject jsonObject = new JSONObject(result);
                        String sign = jsonObject.optString("sign");
                        String http_result_data = jsonObject.optString("responcedata");
                        LogUtils.d(TAG, "http_result_rsaKey="+RSA_PUBLIC_KEY);
                        // Only the signed "responcedata" string is parsed, and only after it
                        // verifies against RSA_PUBLIC_KEY.
                        if (RSAUtils.verify(http_result_data.getBytes(),
                                RSA_PUBLIC_KEY, sign)) {
                            Gson gson = new Gson();
                            PayInfo payInfo = gson.fromJson(http_result_data, PayInfo.class);
                            try {
                                // implementation class is <package of IHuoPay><channel>.<Channel>Impl
                                String basePackage = IHuoPay.class.getName();
                                // Strips the simple name, e.g.
                                // "com.zenrotor.huounion.sdk.pay.IHuoPay" becomes
                                // "com.zenrotor.huounion.sdk.pay.", so channel "alipay" resolves
                                // to "com.zenrotor.huounion.sdk.pay.alipay.AlipayImpl".
                                basePackage = basePackage.substring(0, basePackage.lastIndexOf(IHuoPay.class.getSimpleName()));
                                String payApiClass = payInfo.getChannel().substring(0, 1).toUpperCase()
                                        + payInfo.getChannel().substring(1) + "Impl";
                                payApiClass = basePackage + payInfo.getChannel() + "." + payApiClass;
                                // Kept in a field so the lifecycle forwards at the end of the
                                // class reach the same channel object.
                                iHuoPay = (IHuoPay) Class
                                        .forName(payApiClass).newInstance();
                                iHuoPay.startPay(context,
                                        iPayListener,chargeMoney, payInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A missing class, failed instantiation or error inside startPay
                                // all end here with an unsupported-method toast.
                                Toast.makeText(HuoUnionSDK.getInstance().getContext(), "暂不支持此支付方式", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached for decode, JSON or verify failures before any channel is loaded.
                    e.printStackTrace();
                    Toast.makeText(context, "支付参数读取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Closes the screen before reporting logout, the same sequence changeAccount uses.
     */
    @JavascriptInterface
    public void resetToken() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.finish();
                HuoUnionUserFetcher.onLogoutFinished(1);
            }
        });
    }

    @JavascriptInterface
    public void closeWeb() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("closeWeb");
                context.finish();
            }
        });
    }

    @JavascriptInterface
    public void changeAccount() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.finish();
                HuoUnionUserFetcher.onLogoutFinished(1);
            }
        });
    }


    /**
     * The new token is stored on the handler thread, not on the bridge thread the call arrives on.
     */
    @JavascriptInterface
    public void refreshToken(final String sdkToken) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HuoUnionSDK.getInstance().setToken(sdkToken);
            }
        });
    }

    Handler handler;

    /**
     * Finishes the screen, saves the account with the current platform number as text so userList
     * can offer it later, then reports the token to the game.
     */
    @JavascriptInterface
    public void loginSuccess(final String cp_mem_id,
                             final String cp_user_token, final String username, final String password) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.finish();
                UserToken token = new UserToken();
                token.cp_mem_id = cp_mem_id;
                token.cp_user_token = cp_user_token;
                UserDb user = new UserDb(cp_mem_id, username, password, "" + HuoUnionSDK.getInstance().getCurrentPlatform());
                UserDbStore.getInstance().save(user);
                HuoUnionSDK.getInstance().getGameCallback().onLoginSuccess(token);
            }
        });
    }

    /**
     * Reports failure to the game with code -1 and the page's message.
     */
    @JavascriptInterface
    public void loginFail(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.finish();
                LogUtils.e("loginFail msg", msg);
                HuoUnionSDK.getInstance().getGameCallback().onLoginFail(-1, msg);
            }
        });
    }

    @JavascriptInterface
    public void notifyLoginSuccess(final String jsonData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null or malformed jsonData makes Gson return null or throw; either way the
                // exception is swallowed and the screen still closes without notifying success.
                try {
                    User user = new Gson().fromJson(jsonData, User.class);
                    HuoUnionUserFetcher.onUserVerifySuccess(user.cp_mem_id, user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.finish();
            }
        });
    }


    /**
     * The game always gets notifyGameLoginSuccess, whether or not auth info could be read; only
     * the stored auth info and a toast differ.
     */
    @JavascriptInterface
    public void notifyAuthInfo(final String authJson) {
        LogUtils.d("identify_str", authJson);
        handler.post(new Runnable() {
            @Override
            public void run() {

                // do/while(false) acts as a breakable block: an empty string, null parse result or
                // exception falls through to the failure path below.
                do{
                    if(TextUtils.isEmpty(authJson)){
                        break;
                    }
                    try {
                        User.InnerAuthInfo innerAuthInfo = new Gson().fromJson(authJson,User.InnerAuthInfo.class);
                        if (innerAuthInfo != null) {
                            // is_auth equal to 2 is treated as verified.
                            HuoUnionSDK.getInstance().getSdkToken().authInfo = new UserToken.AuthInfo(innerAuthInfo.is_auth==2,innerAuthInfo.birthday
                                    ,innerAuthInfo.real_name,innerAuthInfo.id_card);
                            HuoUnionUserFetcher.notifyGameLoginSuccess();
                            context.finish();
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }while (false);
                // Failure path: shows a toast, yet still lets the game login continue and closes
                // the screen.
                ToastUtils.show("认证失败");
                HuoUnionUserFetcher.notifyGameLoginSuccess();
                context.finish();
            }
        });
    }

    /**
     * Runs on the bridge thread and returns JSON for the page.
     */
    @JavascriptInterface
    public String getUserInfo() {
        UserInfoWeb userInfoWeb = new UserInfoWeb();
        userInfoWeb.setApp_id(PhoneInfoMap.getInstance().getAppId());
        userInfoWeb.setToken(HuoUnionSDK.getInstance().getToken());
        userInfoWeb.setClientKey(PhoneInfoMap.getInstance().getClientKey());
        // Uses Configs.RSA_PUBLIC_KEY, not this class's RSA_PUBLIC_KEY.
        userInfoWeb.setRsaKey(Configs.RSA_PUBLIC_KEY);
        userInfoWeb.setSwitchLogin(switchLogin);
        return new Gson().toJson(userInfoWeb);
    }

    private List<UserDb> userDbList;

    @JavascriptInterface
    public String userList() {
        List<UserDb> userDbList = UserDbStore.getInstance().getAll();
        if (userDbList != null && userDbList.size() > 0) {
            return new Gson().toJson(userDbList);
        }
        // An empty string rather than "[]" means no saved accounts, so the page must handle both
        // forms.
        return "";
    }

    /**
     * JSON is parsed on the bridge thread; invalid input is only logged and nothing opens.
     */
    @JavascriptInterface
    public void openWeb(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Missing keys fall back to 0 for type and "" for url.
            final int type = jsonObject.optInt("type");
            final String url = jsonObject.optString("url");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RKWebViewActivity.start(context, null, url, type, 2, true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user must still place the
     * call.
     */
    public static void callDial(Context context, String phone) {
        try {
            Uri uri = Uri.parse("tel:" + phone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no app handles the chat URI, startActivity throws and a toast is shown instead.
     */
    @JavascriptInterface
    public void openQq(final String qq) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Alias kept for page script; behaves exactly like openQq.
     */
    @JavascriptInterface
    public void contactService(final String serviceOfqq) {
        openQq(serviceOfqq);
    }

    /**
     * Alias kept for page script; behaves exactly like joinQqgroup.
     */
    @JavascriptInterface
    public void contactServiceg(final String qqgroup) {
        joinQqgroup(qqgroup);
    }

    @JavascriptInterface
    public void openPhone(final String number) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callDial(context, number);
            }
        });
    }

    /**
     * Posts to the handler thread; joinQQGroup's true/false result is dropped.
     */
    @JavascriptInterface
    public void joinQqgroup(final String qqgroup) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                joinQQGroup(qqgroup);
            }
        });
    }

    /**
     * Empty urls are ignored; the link opens in whatever app handles ACTION_VIEW.
     */
    @JavascriptInterface
    public void outWeb(final String url) {
        if (!TextUtils.isEmpty(url)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Only ActivityNotFoundException is caught here.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Records the order for cancellation detection: status 1 stores order_id in h5orderId, and
     * other statuses leave it unchanged.
     */
    @JavascriptInterface
    public void callPay(final String json) {
        LogUtils.d(TAG, "callPay:" + json);
        if (!TextUtils.isEmpty(json)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String orderId = jsonObject.optString("order_id");
                        int status = jsonObject.optInt("status");
                        // E.g. {"order_id":"A1","status":1} stores "A1"; returning to the screen
                        // later makes onResume report "A1" as cancelled.
                        if (status == 1) {
                            h5orderId = orderId;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Passes the raw JSON, not an order id, as payFail's first argument; nothing happens without a
     * listener.
     */
    @JavascriptInterface
    public void payNotify(final String json) {
        if (!TextUtils.isEmpty(json)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (iPayListener != null) {
                        iPayListener.payFail(json, chargeMoney, true, "未支付或支付结果未知");
                    }
                }
            });
        }
    }

    private String sign;

    /**
     * Not exposed to script; returns true only if an app accepted the intent, and false after
     * showing a toast.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // key is appended to an already URL-encoded link inside the URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Runs on the bridge thread and takes an ActivityInfo orientation constant.
     */
    @JavascriptInterface
    public void setScreenOrientation(int orientation) {
        try {
            if(null != context) {
                // Skips the call when the orientation already matches, avoiding a needless change
                // request that could recreate the activity.
                if (context.getRequestedOrientation() != orientation) {
                    LogUtils.e(TAG, "设置了：setScreenOrientation=" + orientation);
                    context.setRequestedOrientation(orientation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Host must call this from its own onDestroy; it reaches a channel only after huoPay loaded
     * one.
     */
    public  void onDestory(){
        if(iHuoPay != null)
            iHuoPay.onDestory();
    }
    @JavascriptInterface
    public String getScreenOrientation(){
        int orientation = context.getResources().getConfiguration().orientation;
        // "1" for portrait; landscape and undefined both give "0".
        return orientation == Configuration.ORIENTATION_PORTRAIT ? "1" : "0";
    }
    /**
     * Forwards results of activities a channel launched; ignored if no channel was loaded.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        if(iHuoPay != null)
            iHuoPay.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * The pending H5 order is reported once and then cleared, so a second onResume does not repeat
     * it.
     */
    public void onResume() {
        LogUtils.d(TAG, "onResume");
        if(iHuoPay != null)
            iHuoPay.onResume();
        if (!TextUtils.isEmpty(h5orderId) && iPayListener != null) {
            LogUtils.d(TAG, "onResume query order status");
            iPayListener.payFail(h5orderId, chargeMoney, true, "取消支付");
            h5orderId = null;
        }
    }
}

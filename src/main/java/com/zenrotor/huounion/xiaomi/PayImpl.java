/*
 * Carries out Xiaomi in-game purchases for the HuoUnion pay flow and receives the Mi SDK's pay
 * result itself. pay checks the price, the current activity and permissions. It stores the order
 * and token in fields, because startPayment may run later from the permission callback.
 * startPayment builds a MiBuyInfo from the order and the current game role and calls miUniPay with
 * this object as listener. finishPayProcess then reports to HuoUnionPayFetcher on the main thread.
 */
package com.zenrotor.huounion.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.app.ToastUtils;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.IPay;
import com.zenrotor.huounion.sdk.pay.PayInfo;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.PermissionUtils;
import com.zenrotor.huounion.sdk.util.SDKParams;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;

/**
 * 小米渠道支付实现
 *
 */
public class PayImpl implements IPay, OnPayProcessListener {

    /**
     * Order of the latest pay call that passed the price and activity checks; startPayment reads
     * it from here.
     */
    private PayInfoWrapper payInfoWrapper;

    private UserToken userToken;

    // The order of the payment that Xiaomi has open: a pay call meanwhile gets -18006 and must not
    // take its place.
    private PayInfoWrapper payingWrapper;

    /**
     * Set by each constructor to the newest PayImpl and cleared by MiSdkManager.onDestroy.
     */
    public static PayImpl instance;

    public PayImpl(Activity activity) {
        PayImpl.instance = this;
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Claims support for any method name.
        return true;
    }

    @Override
    public void pay(PayInfoWrapper payInfoWrapper, UserToken userToken) {

        // 非定额支付
        if (payInfoWrapper.payInfo.getProductPrice() == 0) {
            HuoUnionPayFetcher.onChannelPayResult(-1, "小米游戏只支持定额支付");
            return;
        }

        Activity activity = HuoUnionSDK.getInstance().getContext();
        if (activity == null) {
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败，关闭游戏重启试试");
            return;
        } else {
            // Kept in fields because the permission request completes later and startPayment reads
            // them from there.
            this.payInfoWrapper = payInfoWrapper;
            this.userToken = userToken;

            if (!PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Before Android 6.0 the user is sent to settings, and no payment starts and no
                // pay result is reported.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    HuoUnionAppFetcher.onResult(-1, "小米游戏需要使用的权限被禁用");
                    PermissionUtils.launchAppDetailsSettings();
                } else {
                    PermissionUtils.permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .showHint("小米游戏需要使用的权限被禁用")
                            .callback(
                                    new PermissionUtils.FullCallback() {
                                        @Override
                                        public void onGranted(List<String> permissionsGranted) {
                                            LogUtils.i("所有权限均已获得");

                                            startPayment();
                                        }

                                        @Override
                                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                            LogUtils.i("部分权限未获得，重新调起初始化获取授权");
                                            // A refusal ends the payment with -1, and startPayment
                                            // is never reached.
                                            HuoUnionPayFetcher.onChannelPayResult(-1, "小米游戏需要使用手机账户权限获取小米账号");
                                        }
                                    }).request();
                }
            } else {
                startPayment();
            }
        }
    }

    private void startPayment() {
        //调起支付sdk支付页面
        Activity activity = HuoUnionSDK.getInstance().getContext();
        // Checked again because startPayment can run later, from the permission callback.
        if (activity == null) {
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败，关闭游戏重启试试");
            return;
        }

        if (payInfoWrapper == null || payInfoWrapper.payInfo == null || userToken == null) {
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败，请重试");
            return;
        }

        SDKParams sdkParams = HuoUnionSDK.getInstance().getSDKParams();
        String oldAppId = sdkParams != null ? sdkParams.getString("app_id") : "";
        PayInfo payInfo = payInfoWrapper.payInfo;
        // Filled from payInfo below. The amount is the price rounded up, so 6.5 is sent as 7.
        MiBuyInfo miBuyInfo = new MiBuyInfo();

        // CP订单号
        miBuyInfo.setCpOrderId(payInfo.getCpOrderId());

        // For order A1, product p9 and app_id 123 this gives A1||p9||123; without SDKParams it
        // ends in an empty part, A1||p9||.
        String cpUserInfo = payInfo.getCpOrderId() + "||" + payInfo.getProductId() + "||" + oldAppId;
        // 透传信息：CP订单号||商品ID||app_id
        miBuyInfo.setCpUserInfo(cpUserInfo);
        // 设置购买商品的数量
        miBuyInfo.setCount(payInfo.getProductCnt());
        // 金额向上取整
        miBuyInfo.setAmount((int) Math.ceil(payInfo.getProductPrice()));

        Bundle mBundle = new Bundle();

        // Defaults sent when no game role is set: vip 0, and empty server, level, name and id.
        String vip = "0";
        String server = "";
        String level = "";
        String roleName = "";
        String roleId = "";
        HuoUnionUserInfo gameRole = HuoUnionSDK.getInstance().getGameRole();
        if (gameRole != null) {
            vip = String.valueOf(gameRole.getRoleVip());
            server = gameRole.getServerName();
            level = gameRole.getRoleLevel() + "";
            roleName = gameRole.getRoleName();
            roleId = gameRole.getRoleId();
        }

        /*游戏币余额*/
        mBundle.putString("balance", "0");
        /* 游戏用户vip等级 */
        mBundle.putString("vip", vip);
        /*游戏用户等级*/
        mBundle.putString("lv", level);
        /*游戏用户帮派*/
        mBundle.putString("partyName", "");
        /*游戏用户角色名称*/
        mBundle.putString("roleName", roleName);
        /*游戏用户角色ID*/
        mBundle.putString("roleId", roleId);
        /*游戏服务器名称*/
        mBundle.putString("serverName", server);
        miBuyInfo.setExtraInfo(mBundle);

        try {
            // Set only when no payment is open, so a repeat call keeps the open order.
            if (payingWrapper == null) {
                payingWrapper = payInfoWrapper;
            }
            // 开始支付
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, this);
        } catch (Exception e) {
            e.printStackTrace();
            // A throw means no payment opened, so the slot is freed for the next call.
            payingWrapper = null;
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败，请在应用权限中打开需要的权限");
        }
    }

    @Override
    public void finishPayProcess(final int resultCode) {
        //在主线程中处理支付结果
        HuoUnionSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Captured before the slot is cleared, so the success case can still read the
                // order id.
                PayInfoWrapper paidWrapper = payingWrapper;
                // Any code but -18006 closes the open payment.
                if (resultCode != -18006) {
                    payingWrapper = null;
                }
                switch (resultCode) {
                    // Success reports the order id of the payment that was opened, even if a later
                    // pay call replaced payInfoWrapper.
                    case 0:
                        // 支付成功
                        HuoUnionPayFetcher.onChannelPaySuccess(paidWrapper.orderInfo.getOrderId());
                        break;
                    // -18004 is handled like -12, as a cancel reported with 0.
                    case -18004:
                    case -12:
                        // 取消支付
                        HuoUnionPayFetcher.onChannelPayResult(0, "支付取消");
                        break;
                    case -102:
                        // 需要重新登录
                        HuoUnionPayFetcher.onChannelPayResult(-1, "需要重新登录");
                        break;
                    // Code -18006 only shows a toast and reports no result, so the earlier
                    // payment's callback is left to finish the flow, with its own order.
                    case -18006:
                        ToastUtils.show("已经启动支付了……");
                        break;
                    default:
                        // 支付失败
                        HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败");
                        break;
                }
            }
        });
    }
}

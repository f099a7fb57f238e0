/*
 * Channel pay plugin; HuoUnionHelper.pay calls pay once the server has created the order.
 */
package com.zenrotor.huounion.sdk.pay;

import com.zenrotor.huounion.sdk.domain.pojo.UserToken;

/**
 * 渠道支付插件
 */
public interface IPay {
    boolean isSupportMethod(String method);

    void pay(PayInfoWrapper payInfoWrapper, UserToken userToken);
}

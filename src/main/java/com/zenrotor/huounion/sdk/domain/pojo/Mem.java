/*
 * Login body holding the channel uid and token, sent by HuoUnionUserFetcher.accountSuccess.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 渠道登录得到的账号，交给联运服务器验证
 */
public class Mem {
    public String uid;
    public String token;

    public Mem(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}

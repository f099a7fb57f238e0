/*
 * User data for the SDK web page: the app id, login token, client and RSA keys, and a switchLogin
 * flag, each filled through its own setter.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 交给SDK网页的用户信息
 */
public class UserInfoWeb {
    private String app_id;
    private String token;
    private String clientKey;
    private String rsaKey;
    private int switchLogin;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setRsaKey(String rsaKey) {
        this.rsaKey = rsaKey;
    }

    public void setSwitchLogin(int switchLogin) {
        this.switchLogin = switchLogin;
    }
}

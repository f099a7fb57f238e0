/*
 * Plain holder for one saved account's member id, username, password and platform, all set by the
 * constructor.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 本机保存的账号
 */
public class UserDb {
    public String memId;
    public String username;
    public String password;
    public String platform;

    public UserDb(String memId, String username, String password, String platform) {
        this.memId = memId;
        this.username = username;
        this.password = password;
        this.platform = platform;
    }
}

/*
 * Login reply whose field names match the server's JSON keys. InnerAuthInfo holds real-name check
 * data in the same style.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 联运服务器验证登录后返回的用户
 */
public class User {
    public String cp_mem_id;
    public String cp_user_token;

    public static class InnerAuthInfo {
        public int is_auth;
        public String birthday;
        public String real_name;
        public String id_card;
    }
}

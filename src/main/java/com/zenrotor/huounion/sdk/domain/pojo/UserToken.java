/*
 * Login credential that HuoUnionUserFetcher builds from the server's User reply and passes to the
 * game and to pay plugins. AuthInfo carries real-name check data under Java-style names.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 交给游戏的登录凭证
 */
public class UserToken {
    public String cp_mem_id;
    public String cp_user_token;
    public AuthInfo authInfo;

    public static class AuthInfo {
        public boolean isAuth;
        public String birthday;
        public String realName;
        public String idCard;

        public AuthInfo(boolean isAuth, String birthday, String realName, String idCard) {
            this.isAuth = isAuth;
            this.birthday = birthday;
            this.realName = realName;
            this.idCard = idCard;
        }
    }
}

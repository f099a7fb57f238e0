package com.zenrotor.huounion.sdk;

/**
 * 联运服务器下发的配置
 */
public class Configs {
    /**
     * 服务器的RSA公钥，初始化时由服务器下发
     */
    public static String RSA_PUBLIC_KEY;
}

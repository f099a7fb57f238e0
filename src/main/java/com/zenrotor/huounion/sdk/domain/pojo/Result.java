/*
 * Generic reply envelope; Gson fills data according to the type NetworkApi builds.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 联运服务器的应答：code 200 为成功
 */
public class Result<T> {
    public int code;
    public String msg;
    public T data;
}

/*
 * Event report body sent to the union server. It holds a type and a context string from the
 * constructor, plus a status that is set separately afterwards.
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 上报给联运服务器的事件；status "2" 成功，"1" 失败
 */
public class Event {
    private String type;
    private String context;
    private String status;

    public Event(String type, String context) {
        this.type = type;
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

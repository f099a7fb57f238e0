/*
 * Tracks SDK lifecycle events from start to outcome and reports each one to the server. A caller
 * first stores an event's context with recordEvent. A later submitEvent call for the same type
 * removes it, stamps its status and sends it through NetworkApi. One map, held by the lazily
 * created singleton, links the two calls.
 */
package com.zenrotor.huounion.sdk.event;

import com.zenrotor.huounion.sdk.domain.BaseServerCallback;
import com.zenrotor.huounion.sdk.domain.NetworkApi;
import com.zenrotor.huounion.sdk.domain.pojo.Event;
import com.zenrotor.huounion.sdk.domain.pojo.Result;
import com.zenrotor.huounion.sdk.util.stream.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    public static String INIT_EVENT = "init";
    public static String LOGIN_EVENT = "login";
    public static String SWITCH_LOGIN_EVENT = "switchLogin";
    public static String LOGOUT_EVENT = "logout";
    public static String SUBMIT_ROLE_EVENT = "submitRoleEvent";
    public static String PAY_EVENT = "pay";

    /**
     * Holds at most one pending event per type: recording the same type twice keeps only the later
     * context.
     */
    private Map<String, Event> events = new HashMap<>();

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class.
     */
    public static class SingletonHolder {
        private static EventReporter INSTANCE = new EventReporter();
    }

    public static EventReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void recordEvent(String type, String context){
        Event event = new Event(type, context);
        events.put(type, event);
    }

    /**
     * Works even without a prior recordEvent, because a fresh event with empty context is made;
     * removal means a second submit for the same type starts empty again.
     */
    public void submitEvent(String type, boolean succeed, String msg){
        Event event = events.remove(type);
        if (event == null){
            event = new Event(type, "");
        }
        // Status "2" marks success and "1" failure.
        event.setStatus(succeed ? "2" : "1");
        // Appends msg after a "|" separator only when a context exists, e.g. context "order42"
        // with msg "ok" gives "order42|ok", while no context gives just "ok".
        event.setContext((StringUtils.isEmpty(event.getContext()) ? "" : (event.getContext() + "|")) + msg);
        // The result is ignored either way: both callbacks are empty and the event is not kept for
        // retry.
        NetworkApi.getInstance().event(event).enqueue(new BaseServerCallback<Object>() {
            @Override
            public void onSuccess(Object data, String msg) {

            }

            @Override
            public void onError(Result<Object> result, String msg) {

            }
        });
    }
}

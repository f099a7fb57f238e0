/*
 * Posts JSON requests to the union server and turns each reply into a typed Result. Each public
 * method only builds a Call holding the path, body and reply type; nothing is sent until enqueue.
 * enqueue serializes the body, posts it on one shared worker thread, and passes the parsed answer
 * back on the main thread. Requests therefore run one at a time, in the order they were enqueued.
 */
package com.zenrotor.huounion.sdk.domain;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.Event;
import com.zenrotor.huounion.sdk.domain.pojo.Mem;
import com.zenrotor.huounion.sdk.domain.pojo.Result;
import com.zenrotor.huounion.sdk.domain.pojo.User;
import com.zenrotor.huounion.sdk.pay.PayInfo;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.PhoneInfoMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 联运服务器(base_url)的接口：请求以JSON POST，在后台线程发出，结果回到主线程
 */
public class NetworkApi {
    private static final NetworkApi INSTANCE = new NetworkApi();
    /**
     * The only reply code treated as success. It is the code inside the JSON body, not the HTTP
     * status.
     */
    private static final int SUCCESS = 200;

    private final Gson gson = new Gson();
    /**
     * A single thread means a slow request delays every later one, including event reports.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static NetworkApi getInstance() {
        return INSTANCE;
    }

    /**
     * The body is a one-entry map, serialized as an object containing only app_id.
     */
    public Call<JsonObject> init() {
        return new Call<>("init", Collections.singletonMap("app_id", PhoneInfoMap.getInstance().getAppId()), JsonObject.class);
    }

    public Call<User> login(Mem mem) {
        return new Call<>("login", mem, User.class);
    }

    public Call<PayInfoWrapper.OrderInfo> pay(PayInfo payInfo) {
        return new Call<>("pay", payInfo, PayInfoWrapper.OrderInfo.class);
    }

    public Call<Object> event(Event event) {
        return new Call<>("event", event, Object.class);
    }

    public class Call<T> {
        private final String path;
        private final Object body;
        private final Type resultType;

        /**
         * The reply type is built as Result<dataType>, for example Result<User> for login, so Gson
         * can fill data with the right class.
         */
        Call(String path, Object body, Class<T> dataType) {
            this.path = path;
            this.body = body;
            this.resultType = TypeToken.getParameterized(Result.class, dataType).getType();
        }

        public void enqueue(final BaseServerCallback<T> callback) {
            // The body is serialized on the calling thread, so later changes to the object do not
            // alter this request.
            final String json = gson.toJson(body);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Result<T> result;
                    try {
                        // Any failure, whether connecting, an error HTTP status making
                        // getInputStream throw, or unparsable JSON, is turned into a local Result
                        // with code -1, so the callback's onError still runs.
                        result = gson.fromJson(post(json), resultType);
                    } catch (Exception e) {
                        LogUtils.e("NetworkApi", path + ": " + e);
                        result = new Result<>();
                        result.code = -1;
                        result.msg = "网络不给力";
                    }
                    // Copied into a final local so the main-thread runnable can capture it.
                    final Result<T> answer = result;
                    HuoUnionSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (answer.code == SUCCESS) {
                                callback.onSuccess(answer.data, answer.msg);
                            } else {
                                callback.onError(answer, answer.msg);
                            }
                        }
                    });
                }
            });
        }

        /**
         * The URL is base_url followed directly by the path, with nothing in between, so base_url
         * must end with a slash. For example, base_url "…/api/" plus "login" gives "…/api/login".
         */
        private String post(String json) throws Exception {
            String baseUrl = HuoUnionSDK.getInstance().getSDKParams().getString("base_url");
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // Connecting and reading each wait at most 10 seconds before throwing, which enqueue
            // then reports as a network failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            StringBuilder answer = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                // Lines are joined without their line breaks, which leaves the meaning of a JSON
                // reply unchanged.
                for (String line; (line = reader.readLine()) != null; ) {
                    answer.append(line);
                }
            }
            return answer.toString();
        }
    }
}

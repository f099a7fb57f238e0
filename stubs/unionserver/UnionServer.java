// Stand-in for the union (联运) server that the SDK's base_url points at: a small HTTP server on this machine for tests and local runs; not the real server.
package unionserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 本机联运服务端替身：init / login / event / pay 接口与 H5 收银台
 */
public class UnionServer {
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final Map<String, String> members = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final AtomicLong memberSeq = new AtomicLong(10001);
    private final AtomicLong orderSeq = new AtomicLong();
    private HttpServer http;
    private String clientKey;
    private KeyPair keys;

    /** 在 127.0.0.1:port 上启动（port 为 0 时取空闲端口） */
    public static UnionServer start(int port, String clientKey) throws IOException {
        UnionServer us = new UnionServer();
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            us.keys = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        us.clientKey = clientKey;
        us.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        us.http.createContext("/", us::handle);
        us.http.start();
        return us;
    }

    public void stop() {
        http.stop(0);
    }

    public List<JsonObject> events() {
        return events;
    }

    /** 建单时收到的支付请求 */
    public JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    public String sign(String data) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(data.getBytes(UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Discuz! authcode 加密，ckey_length 4，不过期 */
    public static String authcodeEncode(String data, String key) {
        // A null key is hashed as an empty string, whereas Discuz's authcode falls back to its
        // site-wide key when the key is empty.
        String k = md5(key == null ? "" : key);
        String keya = md5(k.substring(0, 16));
        String keyb = md5(k.substring(16));
        String keyc = md5(String.valueOf(System.nanoTime())).substring(28);
        byte[] in = ("0000000000" + md5(data + keyb).substring(0, 16) + data).getBytes(UTF_8);
        byte[] ck = (keya + md5(keya + keyc)).getBytes(UTF_8);
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0, t; i < 256; i++) {
            j = (j + box[i] + ck[i % ck.length]) % 256;
            t = box[i];
            box[i] = box[j];
            box[j] = t;
        }
        for (int n = 0, a = 0, j = 0, t; n < in.length; n++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            t = box[a];
            box[a] = box[j];
            box[j] = t;
            in[n] ^= box[(box[a] + box[j]) % 256];
        }
        return keyc + Base64.getEncoder().withoutPadding().encodeToString(in);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.equals("cashier")) {
            cashier(ex);
            return;
        }
        JsonObject res;
        try {
            res = answer(path, JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject());
        } catch (RuntimeException e) {
            res = reply(400, "body is not a JSON object", null);
        }
        send(ex, 200, "application/json; charset=utf-8", res.toString());
    }

    private JsonObject answer(String path, JsonObject body) {
        JsonObject data = new JsonObject();
        switch (path) {
            case "init":
                if (str(body, "app_id").isEmpty()) {
                    return reply(400, "app_id is required", null);
                }
                data.addProperty("rsa_public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
                return reply(200, "ok", data);
            case "login":
                if (str(body, "uid").isEmpty() || str(body, "token").isEmpty()) {
                    return reply(400, "uid and token are required", null);
                }
                data.addProperty("cp_mem_id", members.computeIfAbsent(str(body, "uid"), u -> "" + memberSeq.getAndIncrement()));
                data.addProperty("cp_user_token", UUID.randomUUID().toString().replace("-", ""));
                return reply(200, "ok", data);
            case "event":
                events.add(body);
                return reply(200, "ok", null);
            case "pay":
                if (str(body, "cpOrderId").isEmpty() || str(body, "productId").isEmpty()) {
                    return reply(400, "cpOrderId and productId are required", null);
                }
                String id = "u" + System.currentTimeMillis() + orderSeq.incrementAndGet();
                orders.put(id, body);
                data.addProperty("order_id", id);
                data.addProperty("pay_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/cashier?order_id=" + id);
                return reply(200, "ok", data);
            default:
                return reply(404, "unknown path: " + path, null);
        }
    }

    private void cashier(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery(), id = "";
        for (String p : q == null ? new String[0] : q.split("&")) {
            if (p.startsWith("order_id=")) {
                id = URLDecoder.decode(p.substring(9), UTF_8);
            }
        }
        JsonObject order = orders.get(id);
        if (order == null) {
            send(ex, 404, "text/plain; charset=utf-8", "order not found");
            return;
        }
        JsonObject rd = new JsonObject();
        rd.addProperty("channel", "alipay");
        rd.addProperty("cpOrderId", id);
        for (String f : new String[]{"productId", "productName", "productDesc", "productPrice", "productCnt"}) {
            if (order.has(f)) {
                rd.add(f, order.get(f));
            }
        }
        JsonObject cj = new JsonObject();
        cj.addProperty("sign", sign(rd.toString()));
        cj.addProperty("responcedata", rd.toString());
        send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body><script>huounion.huoPay(\""
                + authcodeEncode(cj.toString(), clientKey) + "\");</script></body></html>");
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}

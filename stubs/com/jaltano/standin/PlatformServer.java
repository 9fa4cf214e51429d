/*
 * Stand-in platform server (test/example helper, plain JDK + Gson, no android.*): answers every
 * endpoint the SDK calls, from the request and in-memory state (uids, saved game data, orders,
 * uploads), on 127.0.0.1 at a free port. The SDK reaches it through the HTTP client's base URL
 * setting (system property bnsdk.base.url = baseUrl()); the host of a request is ignored.
 * API endpoints check the request sign (params except sign, keys sorted, k=v joined with &,
 * "&key=" + secret, MD5 lowercase hex) with the secret of app_id, and answer the envelope
 * {"code","msg","data"}. As a billing stand-in it answers orders unpaid until test code calls
 * markPaid.
 */
package com.jaltano.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PlatformServer {

    private static final String API = "/light-game-api";
    private static final Set<String> SIGNED_PATHS = new HashSet<>(Arrays.asList(
            API + "/initial", API + "/ads/obtain-v2", API + "/service-time", API + "/date-persistence",
            API + "/user/real-name-verification", API + "/renew/user-record", API + "/get-currency",
            API + "/share/info", API + "/unified-order", API + "/push-olog", API + "/notify-order",
            "/daily/upload"));
    private static final String STATE_UNPAID = "unpaid";
    private static final String STATE_PAID = "paid";
    private static final String STATE_NOTIFIED = "notified";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Config config;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** app_id + "/" + uid → saved game data. */
    private final Map<String, String> savedData = new ConcurrentHashMap<>();
    /** order_sn → the order's params plus order_sn and state, in creation order. */
    private final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    private final List<Map<String, String>> dailyUploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> monitorHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    private final AtomicInteger orderSeq = new AtomicInteger();

    private final byte[] coverPng;
    private final byte[] iconPng;
    private final byte[] video;
    private final byte[] apk;

    private PlatformServer(String appId, String secret) throws IOException {
        secrets.put(appId, secret);
        coverPng = png(320, 180, 0x3F7FBF, 0xF2A33A);
        iconPng = png(96, 96, 0x2E9E5B, 0xFFFFFF);
        video = fakeVideo();
        apk = fakeApk();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        config = new Config(baseUrl);
    }

    /** Starts a server on 127.0.0.1 at a free port that knows the app appId with its secret. */
    public static PlatformServer start(String appId, String secret) {
        try {
            PlatformServer platformServer = new PlatformServer(appId, secret);
            platformServer.server.start();
            return platformServer;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start", e);
        }
    }

    /** e.g. http://127.0.0.1:40123, the value for the system property bnsdk.base.url. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Config config() {
        return config;
    }

    /** Test hook: the billing side reports the order paid, so push-olog lists it until notified. */
    public void markPaid(String orderSn) {
        Map<String, String> order = orders.get(orderSn);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderSn);
        }
        synchronized (order) {
            order.put("state", STATE_PAID);
        }
    }

    /** The params of each /daily/upload accepted, in order. */
    public List<Map<String, String>> dailyUploads() {
        return copy(dailyUploads);
    }

    /** The params (query and body) of each /monitor hit, in order. */
    public List<Map<String, String>> monitorHits() {
        return copy(monitorHits);
    }

    /** The params of every request to path (e.g. "/light-game-api/initial"), in order. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : copy(list);
    }

    /** The order's params plus order_sn and state ("unpaid", "paid", "notified"); null when unknown. */
    public Map<String, String> order(String orderSn) {
        Map<String, String> order = orders.get(orderSn);
        if (order == null) {
            return null;
        }
        synchronized (order) {
            return new LinkedHashMap<>(order);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            List<Map<String, String>> list = requests.get(path);
            if (list == null) {
                requests.putIfAbsent(path, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
                list = requests.get(path);
            }
            list.add(Collections.unmodifiableMap(params));

            switch (path) {
                case "/files/cover.png":
                    send(exchange, 200, "image/png", coverPng);
                    return;
                case "/files/icon.png":
                    send(exchange, 200, "image/png", iconPng);
                    return;
                case "/files/video.mp4":
                    send(exchange, 200, "video/mp4", video);
                    return;
                case "/files/app.apk":
                    send(exchange, 200, "application/vnd.android.package-archive", apk);
                    return;
                case "/pay/page.html":
                    sendHtml(exchange, payPage(params.get("order_sn")));
                    return;
                case "/ad/page.html":
                    sendHtml(exchange, "<html><head><meta charset=\"utf-8\"><title>示例应用</title></head>"
                            + "<body><h1>示例应用</h1><p>这是广告落地页。</p></body></html>");
                    return;
                case "/monitor":
                    monitorHits.add(Collections.unmodifiableMap(params));
                    sendJson(exchange, envelope(1, "ok", ""));
                    return;
                default:
                    break;
            }
            if (!SIGNED_PATHS.contains(path)) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String appId = params.get("app_id");
            String secret = appId == null ? null : secrets.get(appId);
            if (secret == null) {
                sendJson(exchange, envelope(0, "应用不存在: " + appId, null));
                return;
            }
            if (!sign(params, secret).equals(params.get("sign"))) {
                sendJson(exchange, envelope(0, "签名错误", null));
                return;
            }
            sendJson(exchange, config.successData.containsKey(path) ? envelope(1, "ok", config.successData.get(path)) : api(path, params, secret));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject api(String path, Map<String, String> p, String secret) {
        switch (path) {
            case API + "/initial":
                return initial(p);
            case API + "/ads/obtain-v2": {
                List<Config.Ad> ads = config.ads.get(p.get("adpos_id"));
                if (ads == null || ads.isEmpty()) {
                    return envelope(0, "no ad", null);
                }
                return envelope(1, "ok", ads);
            }
            case API + "/service-time": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("service_time", Rc4.encode(secret, String.valueOf(now())));
                return envelope(1, "ok", data);
            }
            case API + "/date-persistence":
                return datePersistence(p);
            case API + "/user/real-name-verification":
                return realName(p);
            case API + "/renew/user-record":
                return envelope(1, "ok", new LinkedHashMap<String, Object>());
            case API + "/get-currency":
                return envelope(1, "ok", config.products);
            case API + "/share/info":
                return shareInfo(p);
            case API + "/unified-order":
                return unifiedOrder(p);
            case API + "/push-olog":
                return pushOlog(p, secret);
            case API + "/notify-order":
                return notifyOrder(p);
            case "/daily/upload": {
                dailyUploads.add(Collections.unmodifiableMap(p));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("cid", p.get("cid"));
                return envelope(1, "ok", data);
            }
            default:
                throw new IllegalStateException(path);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject initial(Map<String, String> p) {
        String deviceId = p.get("device_id");
        if (isEmpty(deviceId)) {
            return envelope(0, "缺少设备号", null);
        }
        Map<String, Object> realName = new LinkedHashMap<>();
        realName.put("state", config.realNameState);
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("state", config.updateState);
        update.put("update_type", config.updateType);
        update.put("msg", config.updateMsg);
        update.put("link", config.updateLink);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uidFor(p.get("app_id"), deviceId));
        data.put("is_pad", 0);
        data.put("time", String.valueOf(now()));
        data.put("real_name", realName);
        data.put("update", update);
        data.put("wxshare_appid", config.wxShareAppId);
        data.put("qqshare_appid", config.qqShareAppId);
        data.put("adcsj_appid", config.adCsjAppId);
        data.put("adgdt_appid", config.adGdtAppId);
        data.put("adgg_appid", config.adGgAppId);
        return envelope(1, "初始化成功", data);
    }

    private JsonObject datePersistence(Map<String, String> p) {
        String uid = p.get("uid");
        if (isEmpty(uid)) {
            return envelope(0, "缺少用户id", null);
        }
        String key = p.get("app_id") + "/" + uid;
        String action = p.get("action");
        if ("save".equals(action)) {
            String content = p.get("content");
            savedData.put(key, content == null ? "" : content);
            return envelope(1, "保存成功", "");
        }
        if ("get".equals(action)) {
            String content = savedData.get(key);
            return envelope(1, "获取成功", content == null ? "" : content);
        }
        return envelope(0, "未知操作: " + action, null);
    }

    private JsonObject realName(Map<String, String> p) {
        if (isEmpty(p.get("uid"))) {
            return envelope(0, "缺少用户id", null);
        }
        if (isEmpty(p.get("name"))) {
            return envelope(0, "请输入真实姓名", null);
        }
        if (!validIdCard(p.get("id_card"))) {
            return envelope(0, "身份证号码不正确", null);
        }
        return envelope(1, "实名认证成功", new LinkedHashMap<String, Object>());
    }

    private JsonObject shareInfo(Map<String, String> p) {
        String type = p.get("type");
        if (!"2".equals(type) && !"3".equals(type)) {
            return envelope(0, "分享类型错误: " + type, null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", config.shareTitle);
        data.put("text", config.shareText);
        data.put("link", config.shareLink);
        data.put("image", config.shareImage);
        return envelope(1, "ok", data);
    }

    private JsonObject unifiedOrder(Map<String, String> p) {
        if (isEmpty(p.get("uid"))) {
            return envelope(0, "缺少用户id", null);
        }
        if (isEmpty(p.get("commodity_id"))) {
            return envelope(0, "缺少商品id", null);
        }
        String money = p.get("money");
        if (isEmpty(money) || !money.matches("[0-9]+") || Long.parseLong(money) <= 0) {
            return envelope(0, "金额错误: " + money, null);
        }
        String payType = p.get("pay_type");
        if (!"10".equals(payType) && !"20".equals(payType)) {
            return envelope(0, "支付方式错误: " + payType, null);
        }
        String orderSn = "BN" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%05d", orderSeq.incrementAndGet());
        Map<String, String> order = new LinkedHashMap<>(p);
        order.remove("sign");
        order.put("order_sn", orderSn);
        order.put("state", STATE_UNPAID);
        orders.put(orderSn, order);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_sn", orderSn);
        data.put("url", baseUrl + "/pay/page.html?order_sn=" + orderSn);
        return envelope(1, "下单成功", data);
    }

    private JsonObject pushOlog(Map<String, String> p, String secret) {
        String userId = p.get("user_id");
        if (isEmpty(userId)) {
            return envelope(0, "缺少用户id", null);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (orders) {
            for (Map<String, String> order : orders.values()) {
                synchronized (order) {
                    if (!STATE_PAID.equals(order.get("state")) || !userId.equals(order.get("uid"))
                            || !p.get("app_id").equals(order.get("app_id"))) {
                        continue;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("c2", Rc4.encode(secret, order.get("order_sn")));
                    item.put("xl", Rc4.encode(secret, nonNull(order.get("cp_trade_sn"))));
                    item.put("d9", Rc4.encode(secret, nonNull(order.get("commodity_id"))));
                    list.add(item);
                }
            }
        }
        return envelope(1, "ok", list);
    }

    private JsonObject notifyOrder(Map<String, String> p) {
        Map<String, String> order = orders.get(p.get("order_sn"));
        if (order == null || !p.get("app_id").equals(order.get("app_id"))) {
            return envelope(0, "订单不存在: " + p.get("order_sn"), null);
        }
        synchronized (order) {
            order.put("state", STATE_NOTIFIED);
        }
        return envelope(1, "发货通知成功", "");
    }

    private String payPage(String orderSn) {
        Map<String, String> order = orderSn == null ? null : order(orderSn);
        if (order == null) {
            return "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body><p>订单不存在</p></body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                + "<h1>收银台</h1><p>订单号: " + escape(orderSn) + "</p>"
                + "<p>商品: " + escape(nonNull(order.get("commodity"))) + "</p>"
                + "<p>金额(分): " + escape(nonNull(order.get("money"))) + "</p>"
                + "<p>状态: " + escape(order.get("state")) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject envelope(int code, String msg, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", gson.toJsonTree(data));
        return json;
    }

    private long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** A uid that stays the same for an app and device, also across server instances. */
    private static String uidFor(String appId, String deviceId) {
        byte[] digest = md5(appId + ":" + deviceId);
        long n = ((digest[0] & 0xffL) << 24) | ((digest[1] & 0xffL) << 16) | ((digest[2] & 0xffL) << 8) | (digest[3] & 0xffL);
        return String.valueOf(10000000L + n % 90000000L);
    }

    /** The SIGN RULE: params except sign, sorted, k=v joined with &, then &key=secret; MD5 lowercase hex. */
    static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append("&key=").append(secret);
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(sb.toString())) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** 18 chars: 17 digits and an ISO 7064 MOD 11-2 check char (digit or X). */
    private static boolean validIdCard(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        try {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A small PNG: a diagonal split of two colours. */
    private static byte[] png(int width, int height, int rgbA, int rgbB) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, x * height < y * width ? rgbA : rgbB);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The bytes served as the ad video: an MP4 ftyp box followed by an mdat box of filler. */
    private static byte[] fakeVideo() {
        byte[] bytes = new byte[64 * 1024];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, bytes, 0, ftyp.length);
        int mdat = bytes.length - ftyp.length;
        byte[] header = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
        System.arraycopy(header, 0, bytes, ftyp.length, header.length);
        return bytes;
    }

    /** The bytes served as the ad's APK: a zip (as an APK is) with a manifest and filler. */
    private static byte[] fakeApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.example.adapp\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("assets/filler.bin"));
            zip.write(new byte[96 * 1024]);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}

/*
 * Working replacement of the maker's HTTP library (com.jaltano.basecompose.network): a small
 * HTTP client on java.net.HttpURLConnection. Requests run on a few background threads; the
 * answer, a JSON envelope {"code":int,"msg":string,"data":any}, is read with Gson and handed to
 * the BnHttpCallBack on the main looper.
 *
 * Base URL setting: when the system property "bnsdk.base.url" is set (for example
 * http://127.0.0.1:40123), the scheme, host and port of every request URL are replaced by it,
 * keeping path and query, so that all the SDK's hosts reach a server on this machine.
 */
package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class BnHttpClient {

    private static final String TAG = "BnHttpClient";
    private static final String BASE_URL_PROPERTY = "bnsdk.base.url";

    private static final AtomicInteger THREAD_NO = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bn-http-" + THREAD_NO.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private final int retries;
    private final long timeSeconds;
    private final Gson gson = new Gson();

    BnHttpClient(int retries, long timeSeconds) {
        this.retries = retries;
        this.timeSeconds = timeSeconds;
    }

    public <T> void doPost(String url, HashMap<String, Object> params, BnHttpCallBack<T> callBack) {
        request("POST", url, params, callBack);
    }

    public <T> void doGet(String url, HashMap<String, Object> params, BnHttpCallBack<T> callBack) {
        request("GET", url, params, callBack);
    }

    private <T> void request(final String method, final String url, final HashMap<String, Object> params,
                             final BnHttpCallBack<T> callBack) {
        // The params are encoded now, so later changes of the caller's map do not reach the request.
        final String form = encode(params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(method, url, form, callBack);
            }
        });
    }

    private <T> void execute(String method, String url, String form, BnHttpCallBack<T> callBack) {
        String target = rebase(url);
        if ("GET".equals(method) && !form.isEmpty()) {
            target = target + (target.indexOf('?') >= 0 ? "&" : "?") + form;
        }
        int status = -1;
        String error = null;
        String body = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            status = -1;
            try {
                Log.d(TAG, method + " " + target + ("POST".equals(method) ? " body " + form : "")
                        + (attempt > 0 ? " (retry " + attempt + ")" : ""));
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout((int) (timeSeconds * 1000));
                conn.setReadTimeout((int) (timeSeconds * 1000));
                conn.setRequestMethod(method);
                conn.setRequestProperty("Accept", "application/json");
                if ("POST".equals(method)) {
                    byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                }
                status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    body = read(conn.getInputStream());
                    conn.disconnect();
                    break;
                }
                error = "HTTP " + status + " " + conn.getResponseMessage();
                conn.disconnect();
                if (status < 500) {
                    break;
                }
            } catch (IOException e) {
                error = e.getClass().getSimpleName() + ": " + e.getMessage();
            }
            Log.d(TAG, "request failed " + target + " " + error);
        }
        if (body == null) {
            postError(callBack, status, error);
            return;
        }
        Log.d(TAG, "response " + target + " " + body);

        final int code;
        final String msg;
        final T data;
        try {
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            code = envelope.get("code").getAsInt();
            JsonElement msgElement = envelope.get("msg");
            msg = msgElement == null || msgElement.isJsonNull() ? null : msgElement.getAsString();
            data = parseData(envelope.get("data"), callBack.dataType());
        } catch (RuntimeException e) {
            postError(callBack, -1, "response parse error: " + e.getMessage());
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(data, code, msg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T parseData(JsonElement data, Type type) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        boolean isString = data.isJsonPrimitive() && data.getAsJsonPrimitive().isString();
        if (type == String.class) {
            return (T) (isString ? data.getAsString() : data.toString());
        }
        // Servers answer "" where there is no data; that is no data for any other type too.
        if (isString && data.getAsString().isEmpty()) {
            return null;
        }
        return gson.fromJson(data, type);
    }

    private <T> void postError(final BnHttpCallBack<T> callBack, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(null, code, msg);
            }
        });
    }

    /** Applies the base URL setting: scheme, host and port replaced, path and query kept. */
    static String rebase(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int scheme = url.indexOf("://");
        int start = scheme < 0 ? 0 : scheme + 3;
        int end = url.length();
        for (int i = start; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        return base + url.substring(end);
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

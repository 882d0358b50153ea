/*
 * Sends one form-encoded POST on a shared thread pool and gives a JSONModel subclass to the
 * callback on the main looper. api() and body() set the target before execute(). The worker writes
 * the encoded body, reads the response or error stream, parses it as JSON and builds the result by
 * reflection. On an exception the status stays -1, or keeps the value already read, and the JSON
 * stays empty, so callers only see success() false.
 */
package com.mivaria.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.toolbox.JSONModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A form-encoded POST that runs off the main thread and answers on the main looper.
 */
public class Request {

    /**
     * A cached pool reuses idle threads and makes new ones on demand, so concurrent requests don't
     * wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private String url;
    private Map<String, String> body;

    public static Request post() {
        return new Request();
    }

    public Request api(String url) {
        this.url = url;
        return this;
    }

    public Request body(Map<String, String> body) {
        this.body = body;
        return this;
    }

    /**
     * A failed request answers a model whose success() is false.
     */
    public <T extends JSONModel> void execute(Class<T> type, Callback<T> callback) {
        // Bound to the main looper, so execute may be called from any thread.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            int httpCode = -1;
            JSONObject json = new JSONObject();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(encode(body).getBytes(StandardCharsets.UTF_8));
                }
                httpCode = connection.getResponseCode();
                // Status 400 and above carries its body on the error stream.
                InputStream in = httpCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                json = new JSONObject(read(in));
            } catch (Exception e) {
                AlLog.e("[NET] " + url + ": " + e);
            }
            try {
                // T needs a public (int, JSONObject) constructor; without one the exception is
                // thrown on the worker thread and the callback never runs.
                T result = type.getConstructor(int.class, JSONObject.class).newInstance(httpCode, json);
                main.post(() -> callback.onResult(result));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    /**
     * Joins URL-encoded pairs with '&' in the map's iteration order, e.g. {q=a b} gives q=a+b. A
     * null map or value throws inside the caller's try block.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps multi-byte characters intact even when a single read
        // splits them.
        return out.toString("UTF-8");
    }

    public interface Callback<T> {
        void onResult(T result);
    }
}

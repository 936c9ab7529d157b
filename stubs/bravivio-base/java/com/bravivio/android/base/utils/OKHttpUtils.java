/* Stand-in for the maker's base library (not served): form POSTs over okhttp3 with final params and a before-request hook. */
package com.bravivio.android.base.utils;

import android.util.Log;

import com.bravivio.android.base.entity.SimpleHttpCallBack;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OKHttpUtils {
    public interface OnRequestListener {
        void onBeforeRequest(Request.Builder builder);
    }

    private static OKHttpUtils instance;
    private static final Map<String, Object> finalParams = new ConcurrentHashMap<>();
    private static volatile OnRequestListener onRequestListener;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static synchronized OKHttpUtils getInstance() {
        if (instance == null) instance = new OKHttpUtils();
        return instance;
    }

    /** Added to the form of every request (a request's own param of the same name wins). */
    public static void addFinalParams(String key, Object value) {
        if (value == null) finalParams.remove(key);
        else finalParams.put(key, value);
    }

    public static void removeFinalParams(String key) { finalParams.remove(key); }

    /** Called with each request's builder just before it is sent (e.g. to add headers). */
    public static void setOnRequestListener(OnRequestListener listener) { onRequestListener = listener; }

    /** The two flags asked for answer caching; this replacement keeps no cache, so they are accepted and ignored. */
    public void post(String url, Map<String, Object> params, SimpleHttpCallBack cb, boolean cache, boolean cacheFirst) {
        post(url, params, cb);
    }

    /** Form POST; the answer goes to cb.onResult on the HTTP thread. */
    public void post(String url, Map<String, Object> params, final SimpleHttpCallBack cb) {
        Map<String, Object> all = new LinkedHashMap<>(finalParams);
        if (params != null) all.putAll(params);
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : all.entrySet()) {
            if (e.getValue() != null) form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url).post(form.build());
        } catch (Exception e) {
            Log.w("OKHttpUtils", "bad url " + url, e);
            deliver(cb, false, false, null);
            return;
        }
        OnRequestListener l = onRequestListener;
        if (l != null) l.onBeforeRequest(builder);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(cb, false, false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try (ResponseBody rb = response.body()) {
                    if (rb != null) body = rb.string();
                } catch (IOException e) {
                    deliver(cb, false, false, null);
                    return;
                }
                deliver(cb, true, response.isSuccessful(), body);
            }
        });
    }

    private static void deliver(SimpleHttpCallBack cb, boolean isLine, boolean isSuccess, String body) {
        if (cb == null) return;
        try {
            cb.onResult(isLine, isSuccess, body);
        } catch (RuntimeException e) {
            Log.e("OKHttpUtils", "callback failed", e);
        }
    }
}

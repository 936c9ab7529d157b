/* Stand-in for the maker's base library (not served): HTTP answer callback; parses the {success, message, data} envelope. */
package com.bravivio.android.base.entity;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class SimpleHttpCallBack<T> {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * Runs on the HTTP thread. isLine: the server answered; isSuccess: HTTP 2xx. By default parses the
     * envelope and posts onCallBack to the main thread.
     */
    public void onResult(boolean isLine, boolean isSuccess, String body) {
        boolean success = false;
        String message;
        Object data = null;
        if (!isLine) message = "网络连接失败，请检查网络！";
        else if (!isSuccess) message = "服务器繁忙，请稍后再试！";
        else {
            try {
                JSONObject o = JSON.parseObject(body);
                success = o.getBooleanValue("success");
                message = o.getString("message");
                data = o.get("data");
            } catch (Exception e) {
                message = "数据解析失败！";
            }
        }
        final boolean s = success;
        final String m = message;
        final Object d = data;
        new Handler(Looper.getMainLooper()).post(() -> onCallBack(s, m, d));
    }

    /** Main thread; data is the raw fastjson value of "data". Converts it to T for onCallBackEntity. */
    @SuppressWarnings("unchecked")
    public void onCallBack(boolean success, String message, Object data) {
        T entity = null;
        if (data != null) {
            try {
                Type sup = getClass().getGenericSuperclass();
                Type t = sup instanceof ParameterizedType ? ((ParameterizedType) sup).getActualTypeArguments()[0] : null;
                entity = (T) (t == null || t == Object.class || !(t instanceof Class || t instanceof ParameterizedType)
                        ? data : GSON.fromJson(JSON.toJSONString(data), t));
            } catch (Exception e) {
                Log.w("SimpleHttpCallBack", "cannot convert data", e);
            }
        }
        onCallBackEntity(success, message, entity);
    }

    public void onCallBackEntity(boolean success, String message, T entity) {
    }
}

/* Stand-in for the maker's base library (not served): the JavaScript bridge a page calls.
 * Page side: window.bravivio.call(method, callbackId, argsJson), argsJson = JSON array of the method's string
 * arguments (non-strings are passed as JSON text), e.g. bravivio.call("startNav", "7", '["120.1","30.2"]').
 * Answer: the view runs bravivioCallBack(callbackId, {"success": bool, "data": any}) if the page defines it.
 * postWebViewEvent(name) runs document.dispatchEvent(new Event(name)) in every open BravivioWebView. */
package com.bravivio.android.base.extend.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.views.control.BravivioWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BravivioBaseJavaScript {
    /** Name of the object the page sees (window.bravivio). */
    public static final String INTERFACE_NAME = "bravivio";
    /** Open views postWebViewEvent reaches: BravivioWebView joins in initView and leaves in destroy. */
    public static final Set<WebView> OPEN_VIEWS = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());

    public Context context;
    public BravivioWebView webView;
    private Class<? extends BravivioBaseJavaScript> targetClass;

    /** Class whose public methods (WebResponse, String...) a page may call; default AConfig's. */
    public void setTargetClass(Class<? extends BravivioBaseJavaScript> targetClass) {
        this.targetClass = targetClass;
    }

    /** Entry point of the page (arrives on a background thread on a device); runs the method on the main thread. */
    @JavascriptInterface
    public void call(final String method, final String callbackId, final String argsJson) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                invoke(method, callbackId, argsJson);
            }
        });
    }

    private void invoke(String name, String callbackId, String argsJson) {
        WebResponse response = new WebResponse(webView, callbackId);
        Class<? extends BravivioBaseJavaScript> target = targetClass != null ? targetClass : AConfig.getTargetJavaScriptClass();
        List<Object> args;
        try {
            args = argsJson == null || argsJson.trim().isEmpty() ? new ArrayList<Object>() : JSON.parseArray(argsJson);
        } catch (Exception e) {
            response.callBack(false, "bad arguments: " + argsJson);
            return;
        }
        Method method = null;
        for (Method m : target == null ? new Method[0] : target.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (!m.getName().equals(name) || p.length != args.size() + 1 || p[0] != WebResponse.class) continue;
            boolean strings = true;
            for (int i = 1; i < p.length; i++) strings &= p[i] == String.class;
            if (strings) {
                method = m;
                break;
            }
        }
        if (method == null) {
            response.callBack(false, "no method " + name + " with " + args.size() + " arguments");
            return;
        }
        Object[] values = new Object[args.size() + 1];
        values[0] = response;
        for (int i = 0; i < args.size(); i++) {
            Object v = args.get(i);
            values[i + 1] = v == null || v instanceof String ? v : JSON.toJSONString(v);
        }
        try {
            BravivioBaseJavaScript js = target.getDeclaredConstructor().newInstance();
            js.context = context;
            js.webView = webView;
            js.targetClass = targetClass;
            method.invoke(js, values);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Log.e("BravivioJS", "call " + name + " failed", cause);
            response.callBack(false, String.valueOf(cause));
        }
    }

    /** Tells every open page: document.dispatchEvent(new Event(name)). */
    public static void postWebViewEvent(String name) {
        String js = "document.dispatchEvent(new Event(" + JSON.toJSONString(name) + "));";
        for (WebView view : new ArrayList<>(OPEN_VIEWS)) evaluate(view, js);
    }

    static void evaluate(final WebView view, final String js) {
        if (view == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.evaluateJavascript(js, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(js, null);
                }
            });
        }
    }

    /** The answer of one page call. */
    public static class WebResponse {
        private final WebView view;
        private final String callbackId;

        public WebResponse(WebView view, String callbackId) {
            this.view = view;
            this.callbackId = callbackId;
        }

        /** Runs bravivioCallBack(callbackId, {"success": success, "data": data}) in the page. */
        public void callBack(boolean success, Object data) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", success);
            answer.put("data", data);
            evaluate(view, "if(window.bravivioCallBack)bravivioCallBack(" + JSON.toJSONString(callbackId) + ","
                    + JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue) + ");");
        }
    }
}

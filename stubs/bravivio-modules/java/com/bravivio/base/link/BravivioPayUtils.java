/* Stand-in for the maker's link module (not served; payment is billing): every payment request is answered
   unpaid, onPayResult(-1, false), on the main thread. */
package com.bravivio.base.link;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bravivio.base.link.listener.OnBravivioPayListener;

import java.util.Map;

public class BravivioPayUtils {
    private static final int NOT_PAID = -1;

    public static void requestAliPay(Activity activity, String payInfo, OnBravivioPayListener listener) {
        unpaid(listener);
    }

    public static void requestWxPay(Map<String, Object> payParams, OnBravivioPayListener listener) {
        unpaid(listener);
    }

    private static void unpaid(final OnBravivioPayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPayResult(NOT_PAID, false));
    }
}

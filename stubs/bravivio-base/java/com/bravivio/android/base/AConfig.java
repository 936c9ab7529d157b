/* Stand-in for the maker's base library (not served): static settings the app sets for the library. */
package com.bravivio.android.base;

import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;

public class AConfig {
    public interface OnScannerListener {
        boolean onScannerResult(String result);
    }

    private static boolean browserOverUrl;
    private static Class<? extends BravivioBaseJavaScript> targetJavaScriptClass;
    private static int slideMaxTouchX;
    private static String webTitle = "";
    private static OnScannerListener onScannerListener;

    public static void setBrowserMoreAction(boolean b) { }
    public static void setBrowserBgTip(boolean b) { }
    public static void setBrowserOverUrl(boolean b) { browserOverUrl = b; }
    public static boolean isBrowserOverUrl() { return browserOverUrl; }
    public static void setTargetJavaScriptClass(Class<? extends BravivioBaseJavaScript> c) { targetJavaScriptClass = c; }
    public static Class<? extends BravivioBaseJavaScript> getTargetJavaScriptClass() { return targetJavaScriptClass; }
    public static void setSlideMaxTouchX(int x) { slideMaxTouchX = x; }
    public static int getSlideMaxTouchX() { return slideMaxTouchX; }
    public static void setWebTitle(String title) { webTitle = title; }
    public static String getWebTitle() { return webTitle; }
    public static void setOnScannerListener(OnScannerListener l) { onScannerListener = l; }
    public static OnScannerListener getOnScannerListener() { return onScannerListener; }
}

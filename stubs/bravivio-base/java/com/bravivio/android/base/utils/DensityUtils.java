/* Stand-in for the maker's base library (not served): dp to px and screen width. */
package com.bravivio.android.base.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bravivio.android.base.BaseApplication;

public class DensityUtils {
    private static DisplayMetrics metrics() {
        return (BaseApplication.GlobalContext != null ? BaseApplication.GlobalContext.getResources() : Resources.getSystem())
                .getDisplayMetrics();
    }

    public static int dip2px(float dp) { return (int) (dp * metrics().density + 0.5f); }

    public static int getWidthInPx() { return metrics().widthPixels; }
}

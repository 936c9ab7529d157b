/* Stand-in for the maker's base library (not served): layout size and margin helpers. */
package com.bravivio.android.base.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /** Sets the view's layout width and height (-1 MATCH_PARENT, -2 WRAP_CONTENT). */
    public static void setMargins(View v, int width, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) lp = new ViewGroup.LayoutParams(width, height);
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }

    /** Sets the margins when the view's layout params have margins. */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}

/* Stand-in for the maker's base library (not served): keeps the app theme's primary colour. */
package com.bravivio.android.base;

import android.app.Activity;
import android.util.TypedValue;

public class ATheme {
    private static final ATheme INSTANCE = new ATheme();
    private int colorPrimary = 0xFF3F51B5;

    public static ATheme getInstance() { return INSTANCE; }

    /** Reads android:colorPrimary from the activity's theme, if it defines a colour. */
    public void init(Activity activity) {
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            colorPrimary = tv.data;
        }
    }

    public int getColorPrimary() { return colorPrimary; }
}

/* Stand-in for the maker's map module (not served): module settings and the address-picker listener. */
package com.bravivio.base.map;

import android.content.Context;

import com.bravivio.base.map.listener.OnBravivioSelLocationListener;

public class MConfig {
    private static OnBravivioSelLocationListener selLocationListener;

    /** Nothing to set up: the location stand-in needs no key. */
    public static void initConfig(Context context) {
    }

    public static void setOnBravivioSelLocationListener(OnBravivioSelLocationListener listener) {
        selLocationListener = listener;
    }

    public static OnBravivioSelLocationListener getOnBravivioSelLocationListener() {
        return selLocationListener;
    }
}

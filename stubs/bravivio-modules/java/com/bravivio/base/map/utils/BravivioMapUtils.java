/* Stand-in for the maker's map module (not served): one location fix with its address. */
package com.bravivio.base.map.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.bravivio.base.map.listener.OnBravivioLocationListener;

public class BravivioMapUtils {
    private final Context context;

    public BravivioMapUtils(Context context) {
        this.context = context;
    }

    /** Hands the fix to the listener on the main thread, or null when there is none. */
    public void startLocation(final OnBravivioLocationListener listener) {
        final AMapLocationClient client = new AMapLocationClient(context);
        client.setLocationOption(new AMapLocationClientOption().setOnceLocation(true).setNeedAddress(true));
        client.setLocationListener(location -> {
            client.onDestroy();
            listener.onLocation(location != null && location.getErrorCode() == 0 ? location : null);
        });
        client.startLocation();
    }
}

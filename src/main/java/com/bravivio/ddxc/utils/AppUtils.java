/*
 * Holds one AMapLocation in a static field so any code in the process can store it and read it
 * back.
 */
package com.bravivio.ddxc.utils;

import com.amap.api.location.AMapLocation;

public class AppUtils {

    private static AMapLocation mapLocation;

    public static AMapLocation getMapLocation() {
        return mapLocation;
    }

    public static void setMapLocation(AMapLocation mapLocation) {
        AppUtils.mapLocation = mapLocation;
    }

}

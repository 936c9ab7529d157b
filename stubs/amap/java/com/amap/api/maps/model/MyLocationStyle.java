/* Stand-in for the AMap map SDK (not served): how the "my location" layer looks. */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private long interval;
    private boolean showMyLocation;

    public MyLocationStyle interval(long ms) {
        interval = ms;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }
}

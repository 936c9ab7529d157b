/* Stand-in for the AMap map SDK (not served): how the "my location" layer looks. */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public MyLocationStyle interval(long ms) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }
}

/* Stand-in for the AMap map SDK (not served): map control settings. */
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

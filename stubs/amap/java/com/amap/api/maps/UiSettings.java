/* Stand-in for the AMap map SDK (not served): map control settings. */
package com.amap.api.maps;

public class UiSettings {
    private boolean myLocationButton;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}

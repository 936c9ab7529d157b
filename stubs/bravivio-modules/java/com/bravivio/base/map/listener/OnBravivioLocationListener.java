/* Stand-in for the maker's map module (not served): receives one fix, null on failure. */
package com.bravivio.base.map.listener;

import com.amap.api.location.AMapLocation;

public interface OnBravivioLocationListener {
    void onLocation(AMapLocation location);
}

/* Stand-in for the maker's map module (not served): receives the place chosen in the address picker. */
package com.bravivio.base.map.listener;

import com.bravivio.base.map.entity.LocationEntity;

public interface OnBravivioSelLocationListener {
    void onSelected(LocationEntity location);
}

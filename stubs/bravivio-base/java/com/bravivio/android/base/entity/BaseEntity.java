/* Stand-in for the maker's base library (not served): map-like entity with number getters. */
package com.bravivio.android.base.entity;

import com.bravivio.android.base.utils.NumberUtils;

import java.util.HashMap;

public class BaseEntity extends HashMap<String, Object> {
    public int getInt(String key) { return NumberUtils.formatToInt(get(key)); }

    public double getDouble(String key) { return NumberUtils.formatToDouble(get(key)); }
}

/* Stand-in for the maker's base library (not served): device identity. */
package com.bravivio.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PhoneUtils {
    private final Context context;

    public PhoneUtils(Context context) { this.context = context; }

    /** A random UUID made once and kept in this app's preferences, so it stays the same on this device. */
    public String getDeviceUUID() {
        SharedPreferences sp = context.getSharedPreferences("BravivioDevice", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).commit();
        }
        return id;
    }
}

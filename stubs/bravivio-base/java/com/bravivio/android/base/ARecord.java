/* Stand-in for the maker's base library (not served): named key/value records kept in SharedPreferences. */
package com.bravivio.android.base;

import android.content.Context;
import android.content.SharedPreferences;

public class ARecord {
    private final SharedPreferences prefs;

    private ARecord(String name) {
        prefs = BaseApplication.GlobalContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static ARecord get(String name) { return new ARecord(name); }

    public String getString(String key, String def) { return prefs.getString(key, def); }

    public void setAttr(String key, String value) { prefs.edit().putString(key, value).apply(); }
}

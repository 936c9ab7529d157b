/* Stand-in for the maker's push module (not served): keeps this device's push alias in SharedPreferences. */
package com.bravivio.base.push.receiver;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushTagAliasUtils {
    private static JPushTagAliasUtils instance;
    private final SharedPreferences prefs;

    private JPushTagAliasUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("PushAlias", Context.MODE_PRIVATE);
    }

    public static synchronized JPushTagAliasUtils getInstance(Context context) {
        if (instance == null) instance = new JPushTagAliasUtils(context);
        return instance;
    }

    public void setAlias(String alias) {
        prefs.edit().putString("alias", alias).apply();
    }

    public void removeAlias() {
        prefs.edit().remove("alias").apply();
    }

    /** The alias set last, or null. */
    public String getAlias() {
        return prefs.getString("alias", null);
    }
}

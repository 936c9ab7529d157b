/* Stand-in for the maker's base library (not served): holds the browser screen's URL extra name (the app has its own browser screen). */
package com.bravivio.android.base.activity;

public final class BravivioBrowserActivity {
    public static final String EXTRA_URL = "EXTRA_URL";
}

/* Stand-in for the maker's base library (not served): library request addresses the app sets. */
package com.bravivio.android.base.server;

public class BaseRequest {
    /** Version check address (posts versionCode; answers versionCode, versionName, downloadUrl, info). */
    public static String checkVersionUrl;
}

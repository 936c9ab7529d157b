/* Stand-in for the maker's base library (not served): date/time text. */
package com.bravivio.android.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelfDateTimeUtils {
    /** The current time in the given SimpleDateFormat pattern. */
    public static String getDateTimeStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}

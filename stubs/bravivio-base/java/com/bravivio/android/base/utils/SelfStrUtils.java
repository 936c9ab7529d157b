/* Stand-in for the maker's base library (not served): string helpers. */
package com.bravivio.android.base.utils;

public class SelfStrUtils {
    /** String.valueOf(o), or def when o is null or empty. */
    public static String defaultValue(Object o, String def) {
        String s = o == null ? null : String.valueOf(o);
        return s == null || s.isEmpty() ? def : s;
    }

    /** Masks the middle four digits of an 11-digit phone number (138****5678); other text unchanged. */
    public static String formatePhone(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}

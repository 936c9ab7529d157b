/* Stand-in for the maker's base library (not served): lenient number conversion. */
package com.bravivio.android.base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {
    /** Number or numeric text to int (decimals truncated); null, blank or bad text gives 0. */
    public static int formatToInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o == null) return 0;
        String s = String.valueOf(o).trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return (int) formatToDouble(s);
        }
    }

    /** Number or numeric text to double; null, blank or bad text gives 0. */
    public static double formatToDouble(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o == null) return 0;
        try {
            return Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** As formatToDouble, rounded half up to the given decimal digits. */
    public static double formatToDouble(Object o, int digits) {
        double d = formatToDouble(o);
        if (Double.isNaN(d) || Double.isInfinite(d)) return 0;
        return BigDecimal.valueOf(d).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }
}

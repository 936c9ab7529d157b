/* Stand-in for the Gprinter SDK (not served): byte helpers. */
package com.gprinter.command;

import java.util.Vector;

public class GpUtils {
    public static byte[] ByteTo_byte(Vector<Byte> data) {
        byte[] out = new byte[data.size()];
        for (int i = 0; i < out.length; i++) out[i] = data.get(i);
        return out;
    }
}

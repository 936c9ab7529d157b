/* Stand-in for the Gprinter SDK (not served): result codes of the printer service. */
package com.gprinter.command;

public class GpCom {
    public enum ERROR_CODE { SUCCESS, PORT_NOT_OPEN, DEVICE_NOT_PAIRED, INVALID_PORT_TYPE }

    private static final String[] TEXTS = {"成功", "端口未打开", "蓝牙设备未配对", "端口类型无效"};

    public static String getErrorText(ERROR_CODE code) {
        return TEXTS[code.ordinal()];
    }
}

/* Stand-in for the Gprinter SDK (not served): where a printer port goes (type 4 = Bluetooth). */
package com.gprinter.io;

public class PortParameters {
    private int portType;
    private String bluetoothAddr;

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public int getPortType() {
        return portType;
    }

    public void setBluetoothAddr(String bluetoothAddr) {
        this.bluetoothAddr = bluetoothAddr;
    }

    public String getBluetoothAddr() {
        return bluetoothAddr;
    }
}

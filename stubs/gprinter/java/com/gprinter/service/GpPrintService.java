/* Stand-in for the Gprinter SDK (not served; the printer is a device): the bound printer service. A Bluetooth
   port opens only to a paired device; state changes are broadcast as "action.connect.status"; every command
   sent to a connected printer is kept in SENT. */
package com.gprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom.ERROR_CODE;
import com.gprinter.command.GpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GpPrintService extends Service {
    public static final String ACTION_CONNECT_STATUS = "action.connect.status";
    public static final int STATE_NONE = 0, STATE_CONNECTED = 3;

    /** What reached a connected printer: one entry per command, as sent. */
    public static final List<byte[]> SENT = Collections.synchronizedList(new ArrayList<>());

    private final Map<Integer, Integer> states = new ConcurrentHashMap<>();

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int openPort(int printerId, int portType, String address, int port) {
            // Only port type 4 (Bluetooth) opens here, and every other type gives
            // INVALID_PORT_TYPE; the Gprinter SDK also opens USB and Ethernet ports.
            if (portType != 4) return ERROR_CODE.INVALID_PORT_TYPE.ordinal();
            boolean paired = false;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && adapter.getBondedDevices() != null) {
                    for (BluetoothDevice d : adapter.getBondedDevices()) {
                        paired |= d.getAddress().equalsIgnoreCase(address);
                    }
                }
            } catch (RuntimeException ignored) {
            }
            // No link to the printer is made here: being bonded is enough to mark the port
            // connected, whereas the real service must reach the printer first.
            setState(printerId, paired ? STATE_CONNECTED : STATE_NONE);
            return (paired ? ERROR_CODE.SUCCESS : ERROR_CODE.DEVICE_NOT_PAIRED).ordinal();
        }

        @Override
        public int closePort(int printerId) {
            if (getPrinterConnectStatus(printerId) != STATE_NONE) setState(printerId, STATE_NONE);
            return ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int printeTestPage(int printerId) {
            EscCommand c = new EscCommand();
            c.addInitializePrinter();
            c.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            c.addText("打印测试页\n打印机 " + printerId + "\n");
            c.addPrintAndFeedLines((byte) 3);
            return send(printerId, GpUtils.ByteTo_byte(c.getCommand()));
        }

        @Override
        public int queryPrinterStatus(int printerId, int timeout, int requestCode) {
            return (getPrinterConnectStatus(printerId) == STATE_CONNECTED ? ERROR_CODE.SUCCESS : ERROR_CODE.PORT_NOT_OPEN).ordinal();
        }

        @Override
        public int getPrinterConnectStatus(int printerId) {
            Integer s = states.get(printerId);
            return s == null ? STATE_NONE : s;
        }

        @Override
        public int sendEscCommand(int printerId, String base64) {
            return send(printerId, Base64.decode(base64, Base64.DEFAULT));
        }

        private int send(int printerId, byte[] bytes) {
            if (getPrinterConnectStatus(printerId) != STATE_CONNECTED) return ERROR_CODE.PORT_NOT_OPEN.ordinal();
            SENT.add(bytes);
            return ERROR_CODE.SUCCESS.ordinal();
        }
    };

    private void setState(int printerId, int state) {
        states.put(printerId, state);
        sendBroadcast(new Intent(ACTION_CONNECT_STATUS).setPackage(getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

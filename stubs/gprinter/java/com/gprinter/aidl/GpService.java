/* Stand-in for the Gprinter SDK (not served): the printer service's interface; codes are GpCom.ERROR_CODE
   ordinals, connect states 0 none, 3 connected. */
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {
    int openPort(int printerId, int portType, String address, int port) throws RemoteException;

    int closePort(int printerId) throws RemoteException;

    int printeTestPage(int printerId) throws RemoteException;

    int queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

    int getPrinterConnectStatus(int printerId) throws RemoteException;

    /** Sends ESC/POS bytes given as Base64. */
    int sendEscCommand(int printerId, String base64) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        /** The service runs in this process: the binder is the service itself. */
        public static GpService asInterface(IBinder binder) {
            return binder instanceof GpService ? (GpService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

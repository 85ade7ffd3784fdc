// Stand-in for the Sunmi scanner service's interface.
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IScanInterface {

    void scan() throws RemoteException;

    abstract class Stub extends Binder implements IScanInterface {
        public static IScanInterface asInterface(IBinder binder) {
            // A plain cast; generated AIDL code proxies remote binders.
            return (IScanInterface) binder;
        }
    }
}

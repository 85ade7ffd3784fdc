// Stand-in for Sunmi PayLib's card check callback.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Unlike the real AIDL interface, this stub does not extend IInterface.
 */
public interface CheckCardCallbackV2 {
    void findMagCard(Bundle info) throws RemoteException;
    void findICCard(String atr) throws RemoteException;
    void findRFCard(String uuid) throws RemoteException;
    void onError(int code, String message) throws RemoteException;
}

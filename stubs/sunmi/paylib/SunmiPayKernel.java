// Stand-in for Sunmi PayLib's kernel: binds the pay hardware service, hands out the device stand-ins.
package sunmi.paylib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

public class SunmiPayKernel {

    private static final SunmiPayKernel instance = new SunmiPayKernel();

    public BasicOptV2 mBasicOptV2;
    public ReadCardOptV2 mReadCardOptV2;

    public interface ConnectCallback {
        void onConnectPaySDK();
        void onDisconnectPaySDK();
    }

    public static SunmiPayKernel getInstance() {
        return instance;
    }

    public void initPaySDK(Context context, final ConnectCallback callback) {
        Intent intent = new Intent("sunmi.intent.action.PAY_HARDWARE");
        intent.setPackage("com.sunmi.pay.hardware");
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Each connect makes new plain recorders, whereas the real kernel gets these AIDL
                // interfaces from the bound service.
                mBasicOptV2 = new BasicOptV2();
                mReadCardOptV2 = new ReadCardOptV2();
                callback.onConnectPaySDK();
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mBasicOptV2 = null;
                mReadCardOptV2 = null;
                callback.onDisconnectPaySDK();
            }
        }, Context.BIND_AUTO_CREATE);
    }
}

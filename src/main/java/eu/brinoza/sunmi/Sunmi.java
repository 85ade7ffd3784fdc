/*
 * Bridges a Cordova JavaScript layer to the Sunmi payment kernel and the Sunmi scanner service on
 * the device. The execute method dispatches on the action string. "init" must come first: it
 * stores the long-lived default callback, connects the pay SDK, sets the bar modes once connected,
 * and binds the scanner one time. Card reads report back through mReadCardCallback, and scanner
 * broadcasts come in through a receiver. Both pass through sendEvent, which picks one of two
 * stored callbacks by event type.
 */
package eu.brinoza.sunmi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.scanner.IScanInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.paylib.SunmiPayKernel;

public class Sunmi extends CordovaPlugin  {

    /**
     * Set when the scanner service connects and cleared when it disconnects. It stays null until
     * binding completes, so a "scan" before then throws inside the try and is only logged.
     */
    public IScanInterface scanInterface;

    /**
     * Replaced on every execute call, so tagUid, Mag and IC events go to whichever JavaScript call
     * came last.
     */
    private CallbackContext channelCallback = null;
    /**
     * Set only by "init". It receives the device state and scanner results for as long as the
     * plugin lives.
     */
    private CallbackContext defaultCallback = null;
    final SunmiPayKernel payKernel = SunmiPayKernel.getInstance();
    private Boolean isKiosk = false;
    private BroadcastReceiver br = null;
    private ServiceConnection scannerConnection = null;

    public void bindScannerService(){
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.scanner");
        intent.setAction("com.sunmi.scanner.IScanInterface");
        // The application context is used here and again in onDestroy, so unregister and unbind
        // run against the same Context that registered.
        Context context = this.cordova.getActivity().getApplicationContext();
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("data");
                System.out.println("Audience scanner result : "+msg);
                sendEvent("scanResult", msg);
            }
        };
        IntentFilter filter = new IntentFilter();
        System.out.println("Audience BIND RECEIVER");
        filter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
        context.registerReceiver(br, filter);

        // The connection is assigned inside the argument so onDestroy can unbind it later.
        context.bindService(intent, scannerConnection = new ServiceConnection(){
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                scanInterface = IScanInterface.Stub.asInterface(iBinder);
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                scanInterface = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.channelCallback = callbackContext;

        if (action.equals("init")) {
            // Only an exact "kiosk" first argument enables kiosk mode. A missing argument gives an
            // empty string from optString, which selects window mode.
            isKiosk = args.optString(0).equals("kiosk");
            this.defaultCallback = callbackContext;
            Context context = this.cordova.getActivity().getApplicationContext();

            // The bar settings run inside onConnectPaySDK, so they are applied only after the SDK
            // reports a connection.
            payKernel.initPaySDK(context, new SunmiPayKernel.ConnectCallback(){
                public void onConnectPaySDK(){
                    try {
                        if (isKiosk) {
                            System.out.println("Audience KIOSK MODE");
                            payKernel.mBasicOptV2.setStatusBarDropDownMode(0);
                            payKernel.mBasicOptV2.setNavigationBarVisibility(0);
                        } else {
                            System.out.println("Audience WINDOW MODE");
                            payKernel.mBasicOptV2.setStatusBarDropDownMode(0);
                            payKernel.mBasicOptV2.setNavigationBarVisibility(1);
                        }
                        sendEvent("device", "connected");
                    } catch (Exception e) {
                        System.out.println("Audience "+e.getMessage());
                    }
                }
                public void onDisconnectPaySDK() {
                    sendEvent("device", "disconnected");
                }
            });
            if (br == null) this.bindScannerService();
            return true;
        }

        if(action.equals("read")){
            try{
                
                // Any pending check is cancelled before a new MIFARE check starts, so a repeated
                // "read" leaves only one search running with mReadCardCallback.
                payKernel.mReadCardOptV2.cancelCheckCard();
                payKernel.mReadCardOptV2.checkCard(AidlConstants.CardType.MIFARE.getValue(), mReadCardCallback, 600);
            }catch(Exception e){
                System.out.println("Audience "+e.getMessage());
            }
        }

        // Each action is a separate if, and only one string can match. Every branch falls through
        // to the shared return true.
        if(action.equals("kiosk")){
            isKiosk = true;
            System.out.println("Audience KIOSK");

            try {
                payKernel.mBasicOptV2.setScreenMode(-1);
                payKernel.mBasicOptV2.setStatusBarDropDownMode(0);
                payKernel.mBasicOptV2.setNavigationBarVisibility(0);
            }catch (Exception e) {
                System.out.println("Audience "+e.getMessage());
            }
        }

        if(action.equals("exit")){
            isKiosk = false;
            System.out.println("Audience EXIT");
            try {
                payKernel.mBasicOptV2.setStatusBarDropDownMode(0);
                payKernel.mBasicOptV2.setNavigationBarVisibility(1);
            } catch (Exception e) {
                System.out.println("Audience "+e.getMessage());
            }
        }

        if(action.equals("cancel")){
            try{
                payKernel.mReadCardOptV2.cancelCheckCard();
                sendEvent("device", "cancelled");
            }catch(Exception e){
                System.out.println("Audience "+e.getMessage());
            }
        }

        if(action.equals("scan")){
            try{
                scanInterface.scan();
            }catch(Exception e){
                System.out.println("Audience "+e.getMessage());
            }
        }

        // Returns true for any action, including unknown ones, so Cordova never reports an invalid
        // action from this plugin.
        return true;
    }

    @Override
    public void onDestroy() {
        Context context = this.cordova.getActivity().getApplicationContext();
        // The null checks let destroy run safely when "init" was never called.
        if (br != null) context.unregisterReceiver(br);
        if (scannerConnection != null) context.unbindService(scannerConnection);
    }

    /**
     * Subclasses CheckCardCallbackV2Wrapper and overrides only the card-found and error paths. The
     * SDK calls it on its own thread.
     */
    private final CheckCardCallbackV2 mReadCardCallback = new CheckCardCallbackV2Wrapper() {
        @Override
        public void findMagCard(Bundle info) throws RemoteException {
            sendEvent("Mag", info.toString()); 
        }

        @Override
        public void findICCard(String atr) throws RemoteException {
            sendEvent("IC", atr);
        }

        // Stops the search after the first RF tag, so one read yields one tagUid event, followed
        // by the buzzer.
        @Override
        public void findRFCard(String uuid) throws RemoteException {
            payKernel.mReadCardOptV2.cancelCheckCard();
            System.out.println("Audience "+uuid);
            sendEvent("tagUid", uuid); 
            payKernel.mBasicOptV2.buzzerOnDevice(1, 1288,  200, 0);
        }

        @Override
        public void onError(final int code, final String message) throws RemoteException {
            payKernel.mBasicOptV2.buzzerOnDevice(1, 587,  200, 0);
            // An empty tagUid lets the JavaScript side tell a failure from a real UID under the
            // same event type.
            sendEvent("tagUid", ""); 
        }
    };

    /**
     * Wraps type and message in a JSON object. Setting keepCallback to true keeps the JavaScript
     * callback open for further results.
     */
    private void sendEvent(String type, String message){
        try
            { 
                JSONObject jsonEvent = new JSONObject();
                jsonEvent.put("message", message);
                jsonEvent.put("type", type);
                PluginResult pr = new PluginResult(PluginResult.Status.OK, jsonEvent);
                pr.setKeepCallback(true);
                
                // Only "device" and "scanResult" go to the init callback. For example,
                // sendEvent("tagUid", uuid) goes to channelCallback, the latest caller.
                if(type.equals("device") || type.equals("scanResult")) {
                    defaultCallback.sendPluginResult(pr); 
                }else{
                    channelCallback.sendPluginResult(pr); 
                }
          
            }
            catch( JSONException ex )   {
                System.out.println("Audience Error sending event through the channel");
            }
         
    }
}

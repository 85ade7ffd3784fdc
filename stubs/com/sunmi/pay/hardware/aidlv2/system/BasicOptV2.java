// Stand-in for the Sunmi terminal's system settings and buzzer: keeps what it was last told.
package com.sunmi.pay.hardware.aidlv2.system;

public class BasicOptV2 {

    public Integer statusBarDropDownMode;
    public Integer navigationBarVisibility;
    public Integer screenMode;
    public Integer buzzerFrequency;

    public void setStatusBarDropDownMode(int mode) {
        statusBarDropDownMode = mode;
    }

    public void setNavigationBarVisibility(int visibility) {
        navigationBarVisibility = visibility;
    }

    public void setScreenMode(int mode) {
        screenMode = mode;
    }

    public void buzzerOnDevice(int count, int frequency, int time, int interval) {
        buzzerFrequency = frequency;
    }
}

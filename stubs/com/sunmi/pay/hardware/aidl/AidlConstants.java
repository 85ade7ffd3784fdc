// Stand-in for Sunmi PayLib's card type constants.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    public enum CardType {
        MIFARE;

        public int getValue() {
            return 8;
        }
    }
}

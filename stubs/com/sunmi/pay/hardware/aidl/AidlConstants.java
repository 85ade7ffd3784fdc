// Stand-in for Sunmi PayLib's AidlConstants: the card type the plugin asks for.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    public enum CardType {
        MIFARE;

        public int getValue() {
            return 8;
        }
    }
}

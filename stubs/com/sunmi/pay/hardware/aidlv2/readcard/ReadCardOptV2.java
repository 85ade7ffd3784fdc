// Stand-in for the Sunmi card reader: keeps the waiting check's callback.
package com.sunmi.pay.hardware.aidlv2.readcard;

public class ReadCardOptV2 {

    public int cardType;
    public CheckCardCallbackV2 callback;

    public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) {
        this.cardType = cardType;
        this.callback = callback;
    }

    public void cancelCheckCard() {
        callback = null;
    }
}

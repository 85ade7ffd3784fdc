/*
 * Abstract base for the card reader's check-card callback; subclasses implement all four methods.
 */
package eu.brinoza.sunmi;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public abstract class CheckCardCallbackV2Wrapper implements CheckCardCallbackV2 {
}

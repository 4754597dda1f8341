/*
 * Concrete driver type that adds nothing to HCIDriverBase.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci;

public class HCIDriver extends HCIDriverBase {

}

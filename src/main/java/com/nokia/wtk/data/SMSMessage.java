/*
 * Collects an SMS message's fragments in arrival order and, on first request, lays them out in an
 * array by each fragment's index in the message.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceMessage;
import com.nokia.wtk.device.DeviceMessageFragment;

import java.util.Iterator;
import java.util.Vector;

public class SMSMessage implements DeviceMessage, Cloneable {

  public void addFragment(DeviceMessageFragment f) {
    fragments.add(f);
  }

  public int numberOfFragments() {
    return fragments.size();
  }

  /**
   * Object.clone is shallow, so the copy shares the fragments Vector and any cached array.
   */
  public SMSMessage getClone() {
    try {
      return (SMSMessage)this.clone();
    } catch (CloneNotSupportedException e) {return null;}
  }


  /**
   * Built once and cached, so fragments added later are missing from it; every fragment must be an
   * SMSMessageFragment.
   */
  public DeviceMessageFragment[] getFragments() {
    if (array == null) {
      array = new DeviceMessageFragment[fragments.size()];
      for (Iterator i = fragments.iterator(); i.hasNext(); ) {
        SMSMessageFragment f = (SMSMessageFragment)i.next();
        int pos = f.getIndexInMessage();
        // E.g. indices 1, 2, 3 land in slots 0, 1, 2.
        if (pos > 0) pos--; // if pdu is first then index is 0, so don't sub 1.
        array[pos] = f;
      }
    }
    return array;
  }

  protected Vector fragments = new Vector();
  private transient DeviceMessageFragment[] array = null;
}

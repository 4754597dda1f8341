package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

import java.lang.reflect.Field;

/**
 * Names the HCI status codes of {@link HCIStatusConstants}.
 */
public class HCIErrorCode implements HCIStatusConstants {

   private static final String[] NAMES = new String[64];

   static {
      // If two constants share a code, the one reflected later wins, and the order of getFields is
      // unspecified. Codes outside 0..63 get no name.
      Field[] fields = HCIStatusConstants.class.getFields();
      for (int i = 0; i < fields.length; i++) {
         try {
            int code = fields[i].getInt(null);
            if (code >= 0 && code < NAMES.length) {
               NAMES[code] = fields[i].getName().replace('_', ' ');
            }
         } catch (IllegalAccessException e) {
         }
      }
   }

   /** The name of the status code, e.g. "Page Timeout". */
   public static String getMessage(int code) {
      if (code >= 0 && code < NAMES.length && NAMES[code] != null) {
         return NAMES[code];
      }
      return "Unknown status " + code;
   }

   /** The code in hex and its name. */
   public static String getDescription(int code) {
      // Only the hex part is masked to a byte; the name lookup uses the code as given.
      return "0x" + HciPacketCounter.toHex(code & 0xFF) + " " + getMessage(code);
   }
}

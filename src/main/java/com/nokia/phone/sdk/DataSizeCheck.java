package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.JAD;

/**
*  Check if MIDlet-data-size is not too large for actual device. 
*/

class DataSizeCheck extends JADJARCheck {
    private long data_max;
    
    DataSizeCheck(long data_max) {
        this.data_max = data_max; 
    }
    
    int check(JAD jad) {
    
        try {
            // Only the declared size is compared: an absent attribute passes, a value above
            // data_max warns (5), and a non-numeric or out-of-int-range value is an error (1).
            if (jad.getAttribute("MIDlet-Data-Size") == null)
                // no MIDlet-Data-Size attribute -> ok
                return 0;
            else if (Integer.parseInt(jad.getAttribute("MIDlet-Data-Size")) > data_max) {
                System.out.println("WARNING: Midlet-Data-Size is too large for actual device");
                return 5; // warning
            }
            else
                // MIDlet-Data-Size is not larger than data_max -> ok
                return 0;
        } 
        catch(NumberFormatException e) {
            return 1; // error
        }
        catch (Exception e) {
            return 1; // error
        }
    }
}

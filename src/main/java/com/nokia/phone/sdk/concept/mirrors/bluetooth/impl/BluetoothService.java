/*
 * Starts the Bluetooth host on a background thread and stops it on request. startService's thread
 * waits one second. Then, holding the service's lock, it initializes the HostController singleton
 * and sets running, but only if it is still the current init thread. stopService takes the same
 * lock to clear init and running and stop the controller, so a stop during the delay cancels the
 * pending start. A failed initialization is logged and leaves running false.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth.impl;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.Service;

/**
 * Bluetooth service
 */
public class BluetoothService
  implements Service, Protection
{
  private boolean running;
  private Thread init;

  /*
   * (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.Service#startService()
   */
  public void startService()
  {
    HCILog.info("Starting bluetooth service");
    Runnable initializer = new Runnable()
    {
      public void run()
      {
        try
        {
          // If this sleep is interrupted, the catch below logs it and the start is abandoned.
          Thread.sleep(1000);
          synchronized (BluetoothService.this)
          {
            // a stop before this point cancels the start
            if (init != Thread.currentThread())
              return;
            HostController.getInstance().initialize();
            running = true;
          }
          HCILog.info(decrypt(""));
        }
        catch (Exception ie)
        {
          HCILog.warning("Bluetooth service not started: " + ie);
        }
      }

      // Decodes an obfuscated string literal
      private String decrypt(String s)
      {
        char[] buf = s.toCharArray();
        int i = 0;
        int l = buf.length;
        while (i < l)
        {
          buf[i] ^= "i<\016U6".charAt(i % 5);
          i++;
        }
        return new String(buf);
      }
    };

    // Each call replaces init, so only the newest start thread gets past the identity check;
    // earlier threads return without initializing.
    init = new Thread(initializer);
    init.start();
  }

  /*
   * (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.Service#stopService()
   */
  public synchronized void stopService()
  {
    init = null;
    running = false;
    HostController.getInstance().stop();
  }

  /*
   * (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.Service#isRunning()
   */
  public boolean isRunning()
  {
    return running;
  }
}

package com.nokia.wtk.emulator;

import com.nokia.wtk.data.MemoryData;
import com.nokia.wtk.plugin.DeviceJ2MEListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Server-side J2ME object. It keeps KVM memory listeners in a distributor and starts the native
 * monitor during construction.
 */
public class EmulatorJ2ME extends RMIListener implements DeviceJ2ME {

  protected DeviceJ2MEDistributor deviceJ2MEDistributor=null;

  public static final String RMI_J2ME = "RMIJ2ME";

  /** Support for callbacks. */
  private HashMap methodMap=null; // Maps from String to Method object

  /**
   * Constructor.
   *
   * @throws RemoteException if object export failed
   */
  public EmulatorJ2ME() throws RemoteException {
    setListener(this);

    deviceJ2MEDistributor = new DeviceJ2MEDistributor();

    // Only native methods are mapped, keyed by bare name. Here those are the monitor register and
    // unregister calls.
    Method methods[] = getClass().getDeclaredMethods();
    methodMap = new HashMap();
    for (int i=0; i<methods.length; i++) {
      if (Modifier.isNative(methods[i].getModifiers())) {
        methodMap.put(methods[i].getName(), methods[i]);
      }
    }

    // Called unconditionally at construction, after the distributor and map exist. The HTTP
    // loader, by contrast, registers its hook only when the first listener arrives.
    registerJ2MEMonitor();

  }

  /**
   * Returns the native method with the given name, or null if there is none.
   * Overrides RMIListener's methodForName method.
   *
   * @param name the native method name
   * @return the method object associated with the request
   */
  protected Method methodForName(String name) {
    return (Method)methodMap.get(name);
  }

  /**
   * Given a method object and a target object, invokes the specified method
   * on the specified object with the specified arguments by calling
   * method.invoke(). Overrides RMIListener's invokeMethod method. No return
   * value is expected.
   *
   * @param m the method object associated with the request
   * @param target the object associated with the method
   * @param args the arguments to pass to the method
   */
  protected void invokeMethod(Method m, Object target, Object[] args) {
    try {
      m.invoke(target, args);
    } catch (Exception e) {

      // Failures go to standard error only. The caller gets no exception.
      System.err.println("Exception in invokeMethod: " + e);
    }
  }
  /**
   * Adds a J2ME listener.
   *
   * @param deviceJ2MEListener a reference to the DeviceJ2MEListener object used for callbacks
   * @exception RemoteException if the connection is lost
   */
  public void registerJ2MEListener(DeviceJ2MEListener deviceJ2MEListener) throws RemoteException {
    // Adding or removing listeners never touches the native monitor.
    synchronized(deviceJ2MEDistributor){
      deviceJ2MEDistributor.addListener(deviceJ2MEListener);
    }
  }

  /**
   * Removes the j2me listener.
   *
   * @param deviceJ2MEListener a reference to the DeviceJ2MEListener object used for callbacks
   * @exception RemoteException if the connection is lost
   */
  public void unregisterJ2MEListener(DeviceJ2MEListener deviceJ2MEListener) throws RemoteException {
    synchronized(deviceJ2MEDistributor){
      deviceJ2MEDistributor.removeListener(deviceJ2MEListener);
    }
  }

  /**
   * Updates the KVM memory status.
   *
   * @param used the used memory
   * @param total the total memory allocated for use
   * @exception RemoteException if the connection is lost
   */
  public void updateKVMMemoryStatus(int used, int total) throws RemoteException {
    // Each update builds a new MemoryData, for example used 300 of total 1000, and hands it to all
    // listeners.
    MemoryData memData = new MemoryData(used, total);
    deviceJ2MEDistributor.KVMMemoryChanged(memData);
  }

  /** Native Methods */

  protected native void registerJ2MEMonitor();
  protected native void unregisterJ2MEMonitor();
}

/*
 * Client-side proxy for DeviceJ2ME that forwards its three operations through the inherited
 * RemoteRef to a remote object. Each operation uses a Method resolved once when the class
 * initializes, plus a fixed long operation constant. None of them returns a value.
 * RuntimeException and RemoteException pass through unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceJ2MEListener;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class EmulatorJ2ME_Stub
    extends RemoteStub
    implements DeviceJ2ME, Remote {


  // Constructor
  public EmulatorJ2ME_Stub(RemoteRef ref) {
    super(ref);
  }

  private static final long serialVersionUID = 2L;

  /**
   * Resolved once in the static initializer from the DeviceJ2ME interface.
   */
  private static Method $method_registerJ2MEListener_0;
  private static Method $method_unregisterJ2MEListener_1;
  private static Method $method_updateKVMMemoryStatus_2;

  static Class class$com$nokia$wtk$emulator$DeviceJ2ME;
  static Class class$com$nokia$wtk$plugin$DeviceJ2MEListener;

  static {
    try {
      $method_registerJ2MEListener_0 = (class$com$nokia$wtk$emulator$DeviceJ2ME != null ? class$com$nokia$wtk$emulator$DeviceJ2ME : (class$com$nokia$wtk$emulator$DeviceJ2ME = class$("com.nokia.wtk.emulator.DeviceJ2ME"))).getMethod("registerJ2MEListener", new Class[] { class$com$nokia$wtk$plugin$DeviceJ2MEListener != null ? class$com$nokia$wtk$plugin$DeviceJ2MEListener : (class$com$nokia$wtk$plugin$DeviceJ2MEListener = class$("com.nokia.wtk.plugin.DeviceJ2MEListener")) });
      $method_unregisterJ2MEListener_1 = (class$com$nokia$wtk$emulator$DeviceJ2ME != null ? class$com$nokia$wtk$emulator$DeviceJ2ME : (class$com$nokia$wtk$emulator$DeviceJ2ME = class$("com.nokia.wtk.emulator.DeviceJ2ME"))).getMethod("unregisterJ2MEListener", new Class[] { class$com$nokia$wtk$plugin$DeviceJ2MEListener != null ? class$com$nokia$wtk$plugin$DeviceJ2MEListener : (class$com$nokia$wtk$plugin$DeviceJ2MEListener = class$("com.nokia.wtk.plugin.DeviceJ2MEListener")) });
      // The two int parameters are matched with Integer.TYPE, the primitive int class; looking
      // them up with Integer.class would not find the method and initialization would fail with
      // NoSuchMethodError.
      $method_updateKVMMemoryStatus_2 = (class$com$nokia$wtk$emulator$DeviceJ2ME != null ? class$com$nokia$wtk$emulator$DeviceJ2ME : (class$com$nokia$wtk$emulator$DeviceJ2ME = class$("com.nokia.wtk.emulator.DeviceJ2ME"))).getMethod("updateKVMMemoryStatus", new Class[] { Integer.TYPE, Integer.TYPE });
    } catch (NoSuchMethodException e) {
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  // Method implementations

  static Class class$(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // Rethrows a missing class as an unchecked error so it can escape the static initializer.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void registerJ2MEListener(DeviceJ2MEListener deviceJ2MEListener) throws RemoteException {
    try {
      ref.invoke(this, $method_registerJ2MEListener_0, new Object[] { deviceJ2MEListener }, -9005453412744318151L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void unregisterJ2MEListener(DeviceJ2MEListener deviceJ2MEListener) throws RemoteException {
    try {
      ref.invoke(this, $method_unregisterJ2MEListener_1, new Object[] { deviceJ2MEListener }, -7853967359487203862L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void updateKVMMemoryStatus(int used, int total) throws RemoteException {
    try {
      // The ints are boxed into Integer objects because invoke takes an Object array; for example
      // used 300 and total 1024 travel as two Integer elements in that order.
      ref.invoke(this, $method_updateKVMMemoryStatus_2, new Object[] { new Integer(used), new Integer(total) }, -2907430946692973180L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      // Wraps other checked exceptions so only the declared RemoteException reaches callers.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}

/*
 * Client-side RMI proxy for the Device interface: each Device call is forwarded through the
 * inherited RemoteRef to the remote object, and the result or failure is handed back. A static
 * initializer looks up the interface Method objects once, when the class loads, and every call
 * passes one of them to RemoteRef.invoke, so the calls depend on those fields being set. Arguments
 * are put into an Object array, and no-argument calls pass null. Exceptions reach the caller as
 * RuntimeException, RemoteException or UnexpectedException.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceListener;
import com.nokia.wtk.plugin.DeviceLogListener;
import com.nokia.wtk.plugin.DevicePropertyListener;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Declared final and holds no instance fields of its own, only the inherited remote reference, so
 * each call goes straight to ref.invoke.
 */
public final class EmulatorDevice_Stub extends RemoteStub implements Device, Remote
{
  
  /**
   * Fixed serialization version for the stub, which is Serializable through RemoteStub; a changed
   * value makes stubs written with the old one unreadable.
   */
  private static final long serialVersionUID = 2L;
  
  /**
   * Each field holds the Device interface method that the like-named stub method passes to
   * RemoteRef.invoke; they are assigned only in the static initializer.
   */
  private static Method $method_getDeviceState_0;
  private static Method $method_initialize_1;
  private static Method $method_powerOn_2;
  private static Method $method_registerDeviceListener_3;
  private static Method $method_registerDeviceLogListener_4;
  private static Method $method_registerDevicePropertyListener_5;
  private static Method $method_setProperty_6;
  private static Method $method_showSettings_7;
  private static Method $method_shutdown_8;
  /**
   * Two entries for shutdown: the one above is the no-argument form and this one the boolean form,
   * told apart at lookup only by their parameter lists.
   */
  private static Method $method_shutdown_9;
  private static Method $method_unregisterDeviceListener_10;
  private static Method $method_unregisterDeviceLogListener_11;
  private static Method $method_unregisterDevicePropertyListener_12;
  
  /**
   * Class references filled lazily by class$ while the static initializer runs; a null field means
   * the class has not been loaded yet, and after that the cached Class is reused.
   */
  static Class class$com$nokia$wtk$emulator$Device;
  static Class class$com$nokia$wtk$plugin$DeviceListener;
  static Class class$com$nokia$wtk$plugin$DeviceLogListener;
  static Class class$com$nokia$wtk$plugin$DevicePropertyListener;
  static Class class$java$lang$String;
  static Class class$java$io$Serializable;
  
  /**
   * Runs once, when the class is initialized and before any stub method can run, so every $method
   * field is set by the time ref.invoke receives it.
   */
  static
  {
    try
    {
      // Each lookup names the method and its exact parameter types on Device; getMethod finds only
      // public methods, so a signature change in Device must be mirrored here or the lookup
      // throws.
      $method_getDeviceState_0 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("getDeviceState", new Class[] {
      });
      $method_initialize_1 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("initialize", new Class[] {
      });
      $method_powerOn_2 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("powerOn", new Class[] {
      });
      $method_registerDeviceListener_3 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("registerDeviceListener", new Class[] {
        class$com$nokia$wtk$plugin$DeviceListener == null ? (class$com$nokia$wtk$plugin$DeviceListener = class$("com.nokia.wtk.plugin.DeviceListener")) : class$com$nokia$wtk$plugin$DeviceListener
      });
      $method_registerDeviceLogListener_4 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("registerDeviceLogListener", new Class[] {
        class$com$nokia$wtk$plugin$DeviceLogListener == null ? (class$com$nokia$wtk$plugin$DeviceLogListener = class$("com.nokia.wtk.plugin.DeviceLogListener")) : class$com$nokia$wtk$plugin$DeviceLogListener
      });
      $method_registerDevicePropertyListener_5 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("registerDevicePropertyListener", new Class[] {
        class$com$nokia$wtk$plugin$DevicePropertyListener == null ? (class$com$nokia$wtk$plugin$DevicePropertyListener = class$("com.nokia.wtk.plugin.DevicePropertyListener")) : class$com$nokia$wtk$plugin$DevicePropertyListener
      });
      $method_setProperty_6 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("setProperty", new Class[] {
        class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, class$java$io$Serializable == null ? (class$java$io$Serializable = class$("java.io.Serializable")) : class$java$io$Serializable
      });
      $method_showSettings_7 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("showSettings", new Class[] {
      });
      $method_shutdown_8 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("shutdown", new Class[] {
      });
      // Boolean.TYPE is the primitive boolean class, so this matches shutdown(boolean) and not a
      // method taking a Boolean object.
      $method_shutdown_9 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("shutdown", new Class[] {
        Boolean.TYPE
      });
      $method_unregisterDeviceListener_10 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("unregisterDeviceListener", new Class[] {
        class$com$nokia$wtk$plugin$DeviceListener == null ? (class$com$nokia$wtk$plugin$DeviceListener = class$("com.nokia.wtk.plugin.DeviceListener")) : class$com$nokia$wtk$plugin$DeviceListener
      });
      $method_unregisterDeviceLogListener_11 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("unregisterDeviceLogListener", new Class[] {
        class$com$nokia$wtk$plugin$DeviceLogListener == null ? (class$com$nokia$wtk$plugin$DeviceLogListener = class$("com.nokia.wtk.plugin.DeviceLogListener")) : class$com$nokia$wtk$plugin$DeviceLogListener
      });
      $method_unregisterDevicePropertyListener_12 = (class$com$nokia$wtk$emulator$Device == null ? (class$com$nokia$wtk$emulator$Device = class$("com.nokia.wtk.emulator.Device")) : class$com$nokia$wtk$emulator$Device).getMethod("unregisterDevicePropertyListener", new Class[] {
        class$com$nokia$wtk$plugin$DevicePropertyListener == null ? (class$com$nokia$wtk$plugin$DevicePropertyListener = class$("com.nokia.wtk.plugin.DevicePropertyListener")) : class$com$nokia$wtk$plugin$DevicePropertyListener
      });
    }
    catch (NoSuchMethodException e)
    {
      // A missing method surfaces as NoSuchMethodError during class initialization, which makes
      // the whole stub class unusable instead of failing later on a single call.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
  
  /**
   * The reference is kept in the inherited ref field, which every stub method uses to reach the
   * remote object.
   */
  public EmulatorDevice_Stub(RemoteRef remoteRef) { super(remoteRef); }
  
  /**
   * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, an Error
   * that the static initializer does not catch, since it catches only NoSuchMethodException.
   */
  static Class class$(String className) { try { return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  public int getDeviceState() throws RemoteException {
    try {
      // There are no arguments, so null is passed for the argument array; the fixed long is what
      // RemoteRef.invoke takes as the method hash, and each stub method passes its own.
      Object result = ref.invoke(this, $method_getDeviceState_0, null, 5044730219448224219L);
      // The remote int comes back boxed; a result that is not an Integer fails with
      // ClassCastException, and null fails on unboxing, both as RuntimeExceptions.
      return ((Integer)result).intValue(); } catch (RuntimeException e) {
      // RuntimeException and RemoteException pass through unchanged because this method may throw
      // them; any other checked exception cannot be declared here, so it is wrapped.
      throw e; } catch (RemoteException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void initialize() throws RemoteException
  {
    try
    {
      // The returned value of a void remote call is ignored; only exceptions reach the caller.
      ref.invoke(this, $method_initialize_1, null, -2436598305033942517L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void powerOn() throws RemoteException
  {
    try
    {
      ref.invoke(this, $method_powerOn_2, null, -1957619045846265632L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void registerDeviceListener(DeviceListener listener) throws RemoteException
  {
    try
    {
      // The single-element array must match the one parameter type used when this Method was
      // looked up.
      ref.invoke(this, $method_registerDeviceListener_3, new Object[] {
        listener
      }, -7942565057711059375L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void registerDeviceLogListener(DeviceLogListener listener) throws RemoteException
  {
    try
    {
      ref.invoke(this, $method_registerDeviceLogListener_4, new Object[] {
        listener
      }, -4704361402958842006L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void registerDevicePropertyListener(DevicePropertyListener listener) throws RemoteException
  {
    try
    {
      // Same shape as the other listener registrations; only the Method and hash differ, and they
      // decide which remote operation runs.
      ref.invoke(this, $method_registerDevicePropertyListener_5, new Object[] {
        listener
      }, 4637667512024005480L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setProperty(String name, Serializable value) throws RemoteException
  {
    try
    {
      // Arguments go in declaration order, String then Serializable, as fixed in the static lookup
      // for setProperty.
      ref.invoke(this, $method_setProperty_6, new Object[] {
        name, value
      }, -4901960947764101996L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void showSettings() throws RemoteException
  {
    try
    {
      // A no-argument call like powerOn and initialize, so the argument array is null.
      ref.invoke(this, $method_showSettings_7, null, -7941814028447907575L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void shutdown() throws RemoteException
  {
    try
    {
      // This is the no-argument shutdown; the boolean overload below uses a different Method and
      // hash, so the two stay separate operations remotely.
      ref.invoke(this, $method_shutdown_8, null, -7207851917985848402L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void shutdown(boolean flag) throws RemoteException
  {
    try
    {
      // The primitive flag is boxed by hand into the shared Boolean constants because invoke takes
      // Objects; for example, true becomes Boolean.TRUE.
      ref.invoke(this, $method_shutdown_9, new Object[] { flag ? Boolean.TRUE : Boolean.FALSE }, -7158426071079062438L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void unregisterDeviceListener(DeviceListener listener) throws RemoteException
  {
    try
    {
      // Mirrors registerDeviceListener with the same argument shape, but passes its own Method and
      // hash so the remote side runs the removal.
      ref.invoke(this, $method_unregisterDeviceListener_10, new Object[] { listener }, 7133604217280245537L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void unregisterDeviceLogListener(DeviceLogListener listener) throws RemoteException
  {
    try
    {
      ref.invoke(this, $method_unregisterDeviceLogListener_11, new Object[] { listener }, -7364448699952850174L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void unregisterDevicePropertyListener(DevicePropertyListener listener) throws RemoteException
  {
    try
    {
      ref.invoke(this, $method_unregisterDevicePropertyListener_12, new Object[] { listener }, 7984770440358510590L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}

/*
 * Client-side RMI proxy for DeviceFileSystem that forwards the five interface calls through the
 * inherited RemoteRef. The static initializer resolves each interface Method once, at class load.
 * Every call hands that Method, its boxed arguments and its own fixed long to RemoteRef.invoke,
 * then casts the result to the declared return type. RuntimeException and RemoteException reach
 * the caller unchanged, while other checked exceptions are wrapped in UnexpectedException.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.device.DeviceFile;
import com.nokia.wtk.plugin.DeviceFileListener;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class EmulatorFileSystem_Stub extends RemoteStub implements DeviceFileSystem, Remote
{
  
  /**
   * Kept fixed so that a serialized stub can be read back against the same class version.
   */
  private static final long serialVersionUID = 2L;
  
  /**
   * Interface methods passed to ref.invoke; each must name a method that exists on
   * DeviceFileSystem with exactly the parameter types listed in the static initializer.
   */
  private static Method $method_getFileObject_0;
  private static Method $method_getJ2MERoot_1;
  private static Method $method_getRoots_2;
  private static Method $method_registerFileListener_3;
  private static Method $method_unregisterFileListener_4;
  
  /**
   * Class objects loaded lazily by class$; they are read only inside the static initializer.
   */
  static Class class$com$nokia$wtk$emulator$DeviceFileSystem;
  static Class class$java$lang$String;
  static Class class$com$nokia$wtk$plugin$DeviceFileListener;
  
  static
  {
    try
    {
      // getFileObject is matched by int, int, String, int, int; Integer.TYPE is the primitive int
      // class, so a method taking boxed Integer parameters would not match.
      $method_getFileObject_0 = (class$com$nokia$wtk$emulator$DeviceFileSystem == null ? (class$com$nokia$wtk$emulator$DeviceFileSystem = class$("com.nokia.wtk.emulator.DeviceFileSystem")) : class$com$nokia$wtk$emulator$DeviceFileSystem).getMethod("getFileObject", new Class[] {
        Integer.TYPE, Integer.TYPE, class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, Integer.TYPE, Integer.TYPE
      });
      $method_getJ2MERoot_1 = (class$com$nokia$wtk$emulator$DeviceFileSystem == null ? (class$com$nokia$wtk$emulator$DeviceFileSystem = class$("com.nokia.wtk.emulator.DeviceFileSystem")) : class$com$nokia$wtk$emulator$DeviceFileSystem).getMethod("getJ2MERoot", new Class[] {
      });
      $method_getRoots_2 = (class$com$nokia$wtk$emulator$DeviceFileSystem == null ? (class$com$nokia$wtk$emulator$DeviceFileSystem = class$("com.nokia.wtk.emulator.DeviceFileSystem")) : class$com$nokia$wtk$emulator$DeviceFileSystem).getMethod("getRoots", new Class[] {
      });
      $method_registerFileListener_3 = (class$com$nokia$wtk$emulator$DeviceFileSystem == null ? (class$com$nokia$wtk$emulator$DeviceFileSystem = class$("com.nokia.wtk.emulator.DeviceFileSystem")) : class$com$nokia$wtk$emulator$DeviceFileSystem).getMethod("registerFileListener", new Class[] {
        class$com$nokia$wtk$plugin$DeviceFileListener == null ? (class$com$nokia$wtk$plugin$DeviceFileListener = class$("com.nokia.wtk.plugin.DeviceFileListener")) : class$com$nokia$wtk$plugin$DeviceFileListener
      });
      $method_unregisterFileListener_4 = (class$com$nokia$wtk$emulator$DeviceFileSystem == null ? (class$com$nokia$wtk$emulator$DeviceFileSystem = class$("com.nokia.wtk.emulator.DeviceFileSystem")) : class$com$nokia$wtk$emulator$DeviceFileSystem).getMethod("unregisterFileListener", new Class[] {
        class$com$nokia$wtk$plugin$DeviceFileListener == null ? (class$com$nokia$wtk$plugin$DeviceFileListener = class$("com.nokia.wtk.plugin.DeviceFileListener")) : class$com$nokia$wtk$plugin$DeviceFileListener
      });
    }
    catch (NoSuchMethodException e)
    {
      // Any failed lookup aborts class initialization with NoSuchMethodError.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
  
  /**
   * Holds the remote reference in the inherited ref field that every call uses.
   */
  public EmulatorFileSystem_Stub(RemoteRef remoteRef) { super(remoteRef); }
  
  /**
   * Maps ClassNotFoundException to NoClassDefFoundError, which the initializer does not catch.
   */
  static Class class$(String className) { try { return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  public DeviceFile getFileObject(int id, int parentId, String name, int type, int lastModifiedTime) throws RemoteException {
    try {
      // The primitive ints are boxed in parameter order around name; for example, id 7 and
      // parentId 1 become Integer 7 and Integer 1 in the first two slots, so the array lines up
      // with the looked-up signature.
      Object result = ref.invoke(this, $method_getFileObject_0, new Object[] {
        new Integer(id), new Integer(parentId), name, new Integer(type), new Integer(lastModifiedTime)
      }, -6524899631400621292L);
      // A result of another type fails here with ClassCastException, which the RuntimeException
      // branch rethrows unchanged.
      return (DeviceFile)result; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public DeviceFile getJ2MERoot() throws RemoteException
  {
    try
    {
      // With no arguments, null is passed for the argument array.
      Object result = ref.invoke(this, $method_getJ2MERoot_1, null, -8380202713246817419L);
      return (DeviceFile)result; } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public DeviceFile[] getRoots() throws RemoteException
  {
    try
    {
      Object result = ref.invoke(this, $method_getRoots_2, null, -3285280721397837547L);
      // The cast needs the returned object to be an actual DeviceFile[], not merely an Object[]
      // holding DeviceFile elements.
      return (DeviceFile[])result; } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void registerFileListener(DeviceFileListener listener) throws RemoteException
  {
    try
    {
      // The listener is the only argument; what registration means is decided by the remote
      // registerFileListener.
      ref.invoke(this, $method_registerFileListener_3, new Object[] {
        listener
      }, -1628183833763550797L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void unregisterFileListener(DeviceFileListener listener) throws RemoteException
  {
    try
    {
      // Same shape as registration, but it carries its own Method and long, so the remote side
      // runs the removal instead.
      ref.invoke(this, $method_unregisterFileListener_4, new Object[] {
        listener
      }, -3128180664058694L); } catch (RuntimeException e) { throw e; } catch (RemoteException e) { throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}

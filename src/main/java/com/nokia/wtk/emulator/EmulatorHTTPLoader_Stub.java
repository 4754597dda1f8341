/*
 * Client-side proxy that implements DeviceHTTPLoader by forwarding each of its ten operations to a
 * remote object through the RemoteRef inherited from RemoteStub. When the class initializes, each
 * operation is resolved once into a Method object from the DeviceHTTPLoader interface. Each call
 * passes that Method, an argument array (null for operations with no parameters) and a fixed long
 * constant to RemoteRef.invoke. The result is cast to the declared return type. Each method
 * handles exceptions the same way: RuntimeException and RemoteException pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.data.BrowserResponse;
import com.nokia.wtk.data.PushData;
import com.nokia.wtk.data.RemoteSet;
import com.nokia.wtk.plugin.DeviceHTTPCacheListener;
import com.nokia.wtk.plugin.DeviceHTTPCookiesListener;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Implements Remote as well as DeviceHTTPLoader so the proxy can stand wherever a remote
 * DeviceHTTPLoader is expected.
 */
public final class EmulatorHTTPLoader_Stub
    extends RemoteStub
    implements DeviceHTTPLoader, Remote {


  // Constructor
  public EmulatorHTTPLoader_Stub(RemoteRef ref) {
    // The reference is kept in the inherited ref field, and every method below invokes through it.
    super(ref);
  }

  /**
   * Fixes the serialized identity of the stub class, so stubs written and read by separate
   * processes stay compatible only while both use the same value.
   */
  private static final long serialVersionUID = 2L;

  /**
   * One Method per interface operation, all resolved in the static initializer; the numeric suffix
   * only keeps the names distinct.
   */
  private static Method $method_clearCache_0;
  private static Method $method_clearCookies_1;
  private static Method $method_getCacheURLs_2;
  private static Method $method_getCachedContent_3;
  private static Method $method_getCookies_4;
  private static Method $method_pushContent_5;
  private static Method $method_registerHTTPCacheListener_6;
  private static Method $method_registerHTTPCookiesListener_7;
  private static Method $method_unregisterHTTPCacheListener_8;
  private static Method $method_unregisterHTTPCookiesListener_9;

  /**
   * Class caches that start null and are filled by class$ on first use, so later lookups in the
   * initializer reuse the same Class object.
   */
  static Class class$com$nokia$wtk$emulator$DeviceHTTPLoader;
  static Class class$java$lang$String;
  static Class class$com$nokia$wtk$data$PushData;
  static Class class$com$nokia$wtk$plugin$DeviceHTTPCacheListener;
  static Class class$com$nokia$wtk$plugin$DeviceHTTPCookiesListener;

  static {
    // Looks up each method on DeviceHTTPLoader by name and exact parameter types; for example
    // getCachedContent is resolved with a single String parameter, so any signature change in the
    // interface must be mirrored here.
    try {
      $method_clearCache_0 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("clearCache", new Class[] {  });
      $method_clearCookies_1 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("clearCookies", new Class[] {  });
      $method_getCacheURLs_2 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("getCacheURLs", new Class[] {  });
      $method_getCachedContent_3 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("getCachedContent", new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
      $method_getCookies_4 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("getCookies", new Class[] {  });
      $method_pushContent_5 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("pushContent", new Class[] { class$com$nokia$wtk$data$PushData != null ? class$com$nokia$wtk$data$PushData : (class$com$nokia$wtk$data$PushData = class$("com.nokia.wtk.data.PushData")) });
      $method_registerHTTPCacheListener_6 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("registerHTTPCacheListener", new Class[] { class$com$nokia$wtk$plugin$DeviceHTTPCacheListener != null ? class$com$nokia$wtk$plugin$DeviceHTTPCacheListener : (class$com$nokia$wtk$plugin$DeviceHTTPCacheListener = class$("com.nokia.wtk.plugin.DeviceHTTPCacheListener")) });
      $method_registerHTTPCookiesListener_7 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("registerHTTPCookiesListener", new Class[] { class$com$nokia$wtk$plugin$DeviceHTTPCookiesListener != null ? class$com$nokia$wtk$plugin$DeviceHTTPCookiesListener : (class$com$nokia$wtk$plugin$DeviceHTTPCookiesListener = class$("com.nokia.wtk.plugin.DeviceHTTPCookiesListener")) });
      $method_unregisterHTTPCacheListener_8 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("unregisterHTTPCacheListener", new Class[] { class$com$nokia$wtk$plugin$DeviceHTTPCacheListener != null ? class$com$nokia$wtk$plugin$DeviceHTTPCacheListener : (class$com$nokia$wtk$plugin$DeviceHTTPCacheListener = class$("com.nokia.wtk.plugin.DeviceHTTPCacheListener")) });
      $method_unregisterHTTPCookiesListener_9 = (class$com$nokia$wtk$emulator$DeviceHTTPLoader != null ? class$com$nokia$wtk$emulator$DeviceHTTPLoader : (class$com$nokia$wtk$emulator$DeviceHTTPLoader = class$("com.nokia.wtk.emulator.DeviceHTTPLoader"))).getMethod("unregisterHTTPCookiesListener", new Class[] { class$com$nokia$wtk$plugin$DeviceHTTPCookiesListener != null ? class$com$nokia$wtk$plugin$DeviceHTTPCookiesListener : (class$com$nokia$wtk$plugin$DeviceHTTPCookiesListener = class$("com.nokia.wtk.plugin.DeviceHTTPCookiesListener")) });
    } catch (NoSuchMethodException e) {
      // Turns a missing method into an Error, so class initialization fails and the stub cannot be
      // used at all rather than failing on one call later.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  // Method implementations

  static Class class$(String s) {
    try {
      // Loads a class by its fully qualified name; ClassNotFoundException is rethrown as
      // NoClassDefFoundError, an unchecked error that can leave the static initializer.
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void clearCache() throws RemoteException {
    try {
      // No-argument operations pass null as the argument array; the long constant is handed
      // unchanged to RemoteRef.invoke as the operation number for this method.
      ref.invoke(this, $method_clearCache_0, null, 8178369660667551995L);
    } catch (RuntimeException e) {
      // Unchecked exceptions from the invocation propagate to the caller unchanged.
      throw e;
    } catch (RemoteException e) {
      // RemoteException, the only declared checked exception, is also rethrown as is.
      throw e;
    } catch (Exception e) {
      // Any other checked exception is wrapped in UnexpectedException, itself a RemoteException,
      // so callers only ever handle the declared type.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void clearCookies() throws RemoteException {
    try {
      ref.invoke(this, $method_clearCookies_1, null, 7470785078449719780L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public RemoteSet getCacheURLs() throws RemoteException {
    try {
      // The Object returned by invoke is cast to RemoteSet; a result of another type raises
      // ClassCastException, which the first catch passes on unchanged.
      return (RemoteSet)ref.invoke(this, $method_getCacheURLs_2, null, 7271358946454502050L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public BrowserResponse getCachedContent(String url) throws RemoteException {
    try {
      // The URL travels as the single element of the argument array, matching the one String
      // parameter the Method was resolved with.
      return (BrowserResponse)ref.invoke(this, $method_getCachedContent_3, new Object[] { url }, -4210203920424090031L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public RemoteSet getCookies() throws RemoteException {
    try {
      return (RemoteSet)ref.invoke(this, $method_getCookies_4, null, 8260318566947159501L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void pushContent(PushData pushData) throws RemoteException {
    try {
      // The push data bundle is sent as the only argument; no result is read back.
      ref.invoke(this, $method_pushContent_5, new Object[] { pushData }, 1596707453357303875L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void registerHTTPCacheListener(DeviceHTTPCacheListener httpCacheListener) throws RemoteException {
    try {
      // The listener is passed as the one argument; how it crosses the connection is decided by
      // RMI marshalling of its own type, not by this stub.
      ref.invoke(this, $method_registerHTTPCacheListener_6, new Object[] { httpCacheListener }, 5043044659176060041L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void registerHTTPCookiesListener(DeviceHTTPCookiesListener httpCookiesListener) throws RemoteException {
    try {
      ref.invoke(this, $method_registerHTTPCookiesListener_7, new Object[] { httpCookiesListener }, 2433731288590080682L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void unregisterHTTPCacheListener(DeviceHTTPCacheListener httpCacheListener) throws RemoteException {
    try {
      ref.invoke(this, $method_unregisterHTTPCacheListener_8, new Object[] { httpCacheListener }, 2825430766867690901L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void unregisterHTTPCookiesListener(DeviceHTTPCookiesListener httpCookiesListener) throws RemoteException {
    try {
      // As with the other listener operations, the listener is wrapped in a one-element array and
      // the same three-way exception handling applies.
      ref.invoke(this, $method_unregisterHTTPCookiesListener_9, new Object[] { httpCookiesListener }, -959428909256127332L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}

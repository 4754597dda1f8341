package com.nokia.wtk.emulator;

import com.nokia.wtk.data.BrowserResponse;
import com.nokia.wtk.data.PushData;
import com.nokia.wtk.data.RemoteSet;
import com.nokia.wtk.plugin.DeviceHTTPCacheListener;
import com.nokia.wtk.plugin.DeviceHTTPCookiesListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Server-side loader. Reads call a native method directly on the calling thread, changes are
 * passed to addCallback by native method name, and native cache and cookie notifications are
 * passed on to the two distributors.
 */
public class EmulatorHTTPLoader extends RMIListener implements DeviceHTTPLoader {

  /** Distributers */
  private HTTPCacheDistributor httpCacheDistributor;
  private HTTPCookiesDistributor httpCookiesDistributor;

  /** Support for callbacks. */
  private HashMap methodMap; // Maps from String to Method object

  /**
   * Constructor.
   *
   * @throws RemoteException if object export failed
   */
  public EmulatorHTTPLoader() throws RemoteException {

    setListener(this);

    httpCacheDistributor = new HTTPCacheDistributor();
    httpCookiesDistributor = new HTTPCookiesDistributor();

    // getClass() gives the runtime class and getDeclaredMethods skips inherited methods, so a
    // subclass would map only its own native methods, not the ones declared here.
    Method methods[] = getClass().getDeclaredMethods();
    methodMap = new HashMap();
    for (int i=0; i<methods.length; i++) {
      // Entries are keyed by bare name, so an overloaded native would replace the earlier one.
      // Public methods that share a name with a native, such as registerHTTPCacheListener, are not
      // mapped, so a lookup by that name yields the native one.
      if (Modifier.isNative(methods[i].getModifiers())) {
        methodMap.put(methods[i].getName(), methods[i]);
      }
    }
  }

  /**
   * Returns the native method with the given name, or null if there is none.
   * Overrides RMIListener's methodForName method.
   *
   * @param name the native method name
   * @return the method object associated with the request
   */
  protected Method methodForName(String name) {
    // Returns null for any name that is not a native method of this class.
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
      // Any failure, including an exception thrown inside the native method, is printed to
      // standard error and not rethrown. The requester sees no error.
      m.invoke(target, args);
    } catch (Exception e) {
      System.err.println("Exception invoking method " + m.getName() + ": " + e);
    }
  }

  /**
   * Adds a HTTP Cache listener.
   *
   * @param listener a reference to the {@link com.nokia.wtk.plugin.DeviceHTTPCacheListener} object used for callbacks
   * @exception RemoteException if the connection is lost
   */
  public void registerHTTPCacheListener(DeviceHTTPCacheListener listener) throws RemoteException {
    synchronized(httpCacheDistributor){
      // The native hook is registered only when the first listener arrives. The lock makes the
      // count check and the add a single step with respect to unregistering.
      if (httpCacheDistributor.numberOfListeners()==0) {
        // This runs before the add, so if it throws, the count stays zero and the next register
        // tries again.
        registerHTTPCacheListener();
      }
      httpCacheDistributor.addListener(listener);
    }
  }

  /**
   * Removes a HTTP Cache listener.
   *
   * @param listener a reference to the {@link com.nokia.wtk.plugin.DeviceHTTPCacheListener} object used for callbacks
   * @exception RemoteException if the connection is lost
   */
  public void unregisterHTTPCacheListener(DeviceHTTPCacheListener listener) throws RemoteException {
    synchronized(httpCacheDistributor){
      // The native hook is dropped only if a listener was actually removed and none remain.
      // Removing an unknown listener leaves the hook in place.
      if (httpCacheDistributor.removeListener(listener)) {
        if (httpCacheDistributor.numberOfListeners()==0) {
          unregisterHTTPCacheListener();
        }
      }
    }
  }

  /**
   * Adds a HTTP Cookies listener.
   *
   * @param listener a reference to the {@link com.nokia.wtk.plugin.DeviceHTTPCookiesListener} object used for callbacks
   * @exception RemoteException if the connection is lost
   */
  public void registerHTTPCookiesListener(DeviceHTTPCookiesListener listener) throws RemoteException {
    synchronized(httpCookiesDistributor){
      // Same first-listener rule as for cache listeners.
      if (httpCookiesDistributor.numberOfListeners()==0) {
        registerHTTPCookiesListener();
      }
      httpCookiesDistributor.addListener(listener);
    }
  }

  /**
   * Removes a HTTP Cookies listener.
   *
   * @param listener a reference to the {@link com.nokia.wtk.plugin.DeviceHTTPCookiesListener} object used for callbacks
   * @exception RemoteException if the connection is lost
   */
  public void unregisterHTTPCookiesListener(DeviceHTTPCookiesListener listener) throws RemoteException {
    synchronized(httpCookiesDistributor){
      // Same last-listener rule as for cache listeners.
      if (httpCookiesDistributor.removeListener(listener)) {
        if (httpCookiesDistributor.numberOfListeners()==0) {
          unregisterHTTPCookiesListener();
        }
      }
    }
  }

  /**
   * Pushes contents directly to the loader.
   *
   * @param pushData data bundle that contains the data to push
   * @exception RemoteException if the connection is lost
   */
  public void pushContent(PushData pushData) throws RemoteException {
    // The callback name must equal a native method name exactly, because only native methods are
    // in methodMap.
    addCallback(LOADER_PUSH_CONTENT, new Object[]{ pushData });
  }

  /**
   * Retrieves a RemoteSet of URLs in the cache.
   *
   * @return RemoteSet of cache URLs
   * @exception RemoteException if the connection is lost
   */
  public RemoteSet getCacheURLs() throws RemoteException {
    // An empty array from the native gives an empty set.
    String urls[] = loaderGetCacheURLs();
    ArrayList result = new ArrayList(urls.length);
    for (int i=0; i<urls.length; i++) { result.add(urls[i]); }
    return new RemoteSet(result, null, 0);
  }

  /**
   * Retrieves the cached content for the specified URL.
   *
   * @param url an URL
   * @return the cached content for the URL
   * @exception RemoteException if the connection is lost
   */
  public BrowserResponse getCachedContent(String url) throws RemoteException {
    // Unlike the clear operations, this runs the native synchronously and returns its result as
    // is.
    return loaderGetCachedContent(url);
  }

  /**
   * Clears the content cache.
   *
   * @exception RemoteException if the connection is lost
   */
  public void clearCache() throws RemoteException {
    addCallback(LOADER_CLEAR_CACHE, new Object[]{  });
  }

  /**
   * Gets the cookies.
   *
   * @return RemoteSet of cookie strings
   * @exception RemoteException if the connection is lost
   */
  public RemoteSet getCookies() throws RemoteException {
    String cookies[] = loaderGetCookies();
    ArrayList result = new ArrayList(cookies.length);
    for (int i=0; i<cookies.length; i++) { result.add(cookies[i]); }
    return new RemoteSet(result, null, 0);
  }

  /**
   * Clears the cookies.
   *
   * @exception RemoteException if the connection is lost
   */
  public void clearCookies() throws RemoteException {
    addCallback(LOADER_CLEAR_COOKIES, new Object[]{  });
  }


  /** Method constants for callback. */
  private static final String LOADER_PUSH_CONTENT = "loaderPushContent";
  private static final String LOADER_CLEAR_CACHE = "loaderClearCache";
  private static final String LOADER_CLEAR_COOKIES = "loaderClearCookies";

  /**
   * Callback notification that the cache was cleared.
   */
  protected void cacheCleared() {
    httpCacheDistributor.cacheCleared();
  }

  /**
   * Callback notification that a cached item was changed.
   *
   * @param url the URL
   */
  protected void cacheItemChanged(String url) {
    httpCacheDistributor.cacheItemChanged(url);
  }

  /**
   * Callback notification that a cached item was added.
   *
   * @param url the URL
   */
  protected void cacheItemAdded(String url) {
    httpCacheDistributor.cacheItemAdded(url);
  }

  /**
   * Callback notification that a cached item was removed.
   *
   * @param url the URL
   */
  protected void cacheItemRemoved(String url) {
    httpCacheDistributor.cacheItemRemoved(url);
  }

  /**
   * Callback notification that the cookies were cleared.
   */
  protected void cookiesCleared() {
    httpCookiesDistributor.cookiesCleared();
  }

  /**
   * Callback notification that a cookie was changed.
   *
   * @param name the cookie name
   * @param data the cookie data
   */
  protected void cookieChanged(String name, String[] data) {
    httpCookiesDistributor.cookieChanged(name, data);
  }

  /**
   * Callback notification that a cookie was added.
   *
   * @param name the cookie name
   * @param data the cookie data
   */
  protected void cookieAdded(String name, String[] data) {
    httpCookiesDistributor.cookieAdded(name, data);
  }

  /**
   * Callback notification that a cookie was removed.
   *
   * @param data the cookie data
   */
  protected void cookieRemoved(String[] data) {
    httpCookiesDistributor.cookieRemoved(data);
  }

  /** Native Methods */

  private native void registerHTTPCacheListener();
  private native void unregisterHTTPCacheListener();
  private native void registerHTTPCookiesListener();
  private native void unregisterHTTPCookiesListener();

  /**
   * Reached only by name through addCallback from clearCache, clearCookies and pushContent.
   */
  private native void loaderClearCache();
  private native void loaderClearCookies();
  private native void loaderPushContent(PushData pushData);
  /**
   * Called directly. The public getters copy each result array into a RemoteSet.
   */
  private native String[] loaderGetCacheURLs();
  private native String[] loaderGetCookies();
  private native BrowserResponse loaderGetCachedContent(String url);
}

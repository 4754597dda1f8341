/*
 * Turns cookie events into calls on the inherited addCallback, keyed by DeviceHTTPCookiesListener
 * method names that methodForName resolves through a map built once in the constructor.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceHTTPCookiesListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

public class HTTPCookiesDistributor extends CallbackDistributor {

  /**
   * Each name must match a method declared on DeviceHTTPCookiesListener, because the map only
   * holds those names and returns null for any other.
   */
  private static final String COOKIES_CLEARED = "cookiesCleared";
  private static final String COOKIE_CHANGED  = "cookieChanged";
  private static final String COOKIE_ADDED    = "cookieAdded";
  private static final String COOKIE_REMOVED  = "cookieRemoved";

  private HashMap map;

  public HTTPCookiesDistributor() {
    Method[] methods = DeviceHTTPCookiesListener.class.getDeclaredMethods();
    map = new HashMap();
    for (int i = 0; i < methods.length; i++)
      map.put(methods[i].getName(), methods[i]);
  }

  public void cookiesCleared() {
    addCallback(COOKIES_CLEARED, new Object[] { });
  }

  public void cookieChanged(String s, String[] as) {
    // The String array is a single element of the Object array, so it stays one argument rather
    // than being spread into several.
    addCallback(COOKIE_CHANGED, new Object[] { s, as });
  }

  public void cookieAdded(String s, String[] as) {
    addCallback(COOKIE_ADDED, new Object[] { s, as });
  }

  public void cookieRemoved(String[] as) {
    addCallback(COOKIE_REMOVED, new Object[] { as });
  }

  protected Method methodForName(String name) {
    return (Method)map.get(name);
  }

}

/*
 * Receives HTTP cookie events and hands each one to the inherited addCallback as a constant method
 * name plus an Object array of its arguments. The constructor maps the names of the methods
 * declared by com.nokia.wtk.device.DeviceHTTPCookiesListener to their Method objects, and
 * methodForName resolves names through that map. The one-argument constructor builds the map first
 * and then calls setListener with the target.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMICookiesListener
extends RMIListener
implements DeviceHTTPCookiesListener
{

//----------------------------------------------------------------------------
//                               P R I V A T E
//////////////////////////////////////////////////////////////////////////////


//                               C O N S T A N T S
//////////////////////////////////////////////////////////////////////////////
  private static final String COOKIES_CLEARED = "cookiesCleared";
  /**
   * Each value is a map key and must equal a declared interface method name exactly.
   */
  private static final String COOKIE_CHANGED  = "cookieChanged";
  private static final String COOKIE_ADDED    = "cookieAdded";
  private static final String COOKIE_REMOVED  = "cookieRemoved";
//////////////////////////////////////////////////////////////////////////////
//                               V A R I A B L E S
  private HashMap map;
//////////////////////////////////////////////////////////////////////////////


//----------------------------------------------------------------------------
//                               P U B L I C
//////////////////////////////////////////////////////////////////////////////
  public RMICookiesListener() throws RemoteException {
    Method[]        methods;

    // If the interface declares overloads with one name, only the last entry put survives.
    methods = com.nokia.wtk.device.DeviceHTTPCookiesListener.class.getDeclaredMethods();
    map     = new HashMap();
    for (int i = 0; i < methods.length; i++) {
      map.put(methods[i].getName() ,methods[i]);
    }
  }

  public RMICookiesListener(Object obj)
    throws RemoteException {
    // The map must exist before setListener, so this() runs first.
    this();
    setListener(obj);
  }

  public void cookiesCleared() throws RemoteException {
    addCallback(COOKIES_CLEARED, new Object[]{});
  }

  public void cookieChanged(String domain,String[] cookie)
    throws RemoteException {
    // The cookie array stays a single element, so a change event always carries two arguments
    // however many cookie strings it holds.
    addCallback(COOKIE_CHANGED,  new Object[] {domain,cookie});
  }

  public void cookieAdded(String domain,String[] cookie)
    throws RemoteException {
    addCallback(COOKIE_ADDED,  new Object[] {domain,cookie});
  }

  public void cookieRemoved(String[] cookie) throws RemoteException {
    // Removal carries only the cookie array, with no domain.
    addCallback(COOKIE_REMOVED,  new Object[] {cookie});
  }

  protected Method methodForName(String name) {
    // Returns null when the interface declares no method of that name.
    return (Method)map.get(name);
  }

  protected void invokeMethod(Method method, Object listener, Object[] params) {
  }
}

/*
 * Receives HTTP cache events and hands each one to the inherited addCallback as a constant method
 * name with its URL, or with no argument, packed into an Object array. The constructor maps the
 * names of the methods declared by com.nokia.wtk.device.DeviceHTTPCacheListener to their Method
 * objects, and methodForName resolves callback names through that map. The one-argument
 * constructor builds the map before it calls setListener.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMICacheListener
extends RMIListener
implements DeviceHTTPCacheListener
{

//----------------------------------------------------------------------------
//                               P R I V A T E
//////////////////////////////////////////////////////////////////////////////

//                               C O N S T A N T S
//////////////////////////////////////////////////////////////////////////////
  private static final String CACHE_CLEARED   = "cacheCleared";
  /**
   * These strings are lookup keys into the map, so each must match a declared interface method
   * name exactly.
   */
  private static final String CACHE_ITEM_CHANGED  = "cacheItemChanged";
  private static final String CACHE_ITEM_ADDED  = "cacheItemAdded";
  private static final String CACHE_ITEM_REMOVED  = "cacheItemRemoved";
//////////////////////////////////////////////////////////////////////////////
//                               V A R I A B L E S
  private HashMap map;
//////////////////////////////////////////////////////////////////////////////


//----------------------------------------------------------------------------
//                               P U B L I C
//////////////////////////////////////////////////////////////////////////////
  public RMICacheListener() throws RemoteException {
    Method[]        methods;

    // Overloads that share a name collapse to one map entry; the last one put wins.
    methods = com.nokia.wtk.device.DeviceHTTPCacheListener.class.getDeclaredMethods();
    map     = new HashMap();
    for (int i = 0; i < methods.length; i++) {
      map.put(methods[i].getName() ,methods[i]);
    }
  }

  public RMICacheListener(Object obj)
    throws RemoteException {
    // Chaining to this() first guarantees the map is ready before setListener.
    this();
    setListener(obj);
  }

  public void cacheCleared() throws RemoteException {
    // An empty array, not null, stands for no arguments.
    addCallback(CACHE_CLEARED, new Object[]{});
  }

  public void cacheItemChanged(String url) throws RemoteException {
    addCallback(CACHE_ITEM_CHANGED,  new Object[] {url});
  }

  public void cacheItemAdded(String url) throws RemoteException {
    addCallback(CACHE_ITEM_ADDED,  new Object[] {url});
  }

  public void cacheItemRemoved(String url) throws RemoteException {
    addCallback(CACHE_ITEM_REMOVED,  new Object[] {url});
  }

  protected Method methodForName(String name) {
    // A name the interface does not declare returns null.
    return (Method)map.get(name);
  }

  protected void invokeMethod(Method method, Object listener, Object[] params) {
  }
}

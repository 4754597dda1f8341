/*
 * Receives browser history events and hands each one to the inherited addCallback as a method name
 * plus an argument array. The constructor builds a map from the names of the methods declared by
 * com.nokia.wtk.device.DeviceBrowserHistoryListener to the Method objects, and methodForName
 * resolves names through that map. The one-argument constructor runs the no-argument one first, so
 * the map exists before setListener attaches the target object.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIBrowserHistoryListener
extends RMIListener
implements DeviceBrowserHistoryListener
{

//----------------------------------------------------------------------------
//                               P R I V A T E
//////////////////////////////////////////////////////////////////////////////

//                               C O N S T A N T S
//////////////////////////////////////////////////////////////////////////////
  private static final String HISTORY_PUSHED  = "historyPushed";
  /**
   * Each name must exactly match a method declared by the device interface, because methodForName
   * matches on the exact string; a name with no match resolves to null.
   */
  private static final String HISTORY_REFRESHED  = "historyRefreshed";
  private static final String HISTORY_POPPED  = "historyPopped";
  private static final String HISTORY_BACK  = "historyBack";
  private static final String HISTORY_FORWARD  = "historyForward";
  private static final String HISTORY_CLEARED = "historyCleared";
  private static final String HISTORY_TRIMMED = "historyTrimmed";
//////////////////////////////////////////////////////////////////////////////
//                               V A R I A B L E S
  private HashMap map;
//////////////////////////////////////////////////////////////////////////////


//----------------------------------------------------------------------------
//                               P U B L I C
//////////////////////////////////////////////////////////////////////////////
  public RMIBrowserHistoryListener() throws RemoteException {
    Method[]        methods;

    // getDeclaredMethods returns only the methods the interface itself declares. If two of them
    // share a name, the later put replaces the earlier one, so only one overload stays reachable.
    methods = com.nokia.wtk.device.DeviceBrowserHistoryListener.class.getDeclaredMethods();
    map     = new HashMap();
    for (int i = 0; i < methods.length; i++) {
      map.put(methods[i].getName() ,methods[i]);
    }
  }

  public RMIBrowserHistoryListener(Object obj)
    throws RemoteException {
    // this() must come first so that the name map is built before setListener runs.
    this();
    setListener(obj);
  }

  public void historyPushed(String url) throws RemoteException {
    addCallback(HISTORY_PUSHED, new Object[] {url});
  }

  public void historyRefreshed(String url) throws RemoteException { 
    addCallback(HISTORY_REFRESHED,  new Object[] {url});
  }

  public void historyPopped() throws RemoteException { 
    // Events that carry no data pass an empty array rather than null, which matches the
    // zero-parameter interface methods.
    addCallback(HISTORY_POPPED, new Object[]{});
  }

  public void historyBack() throws RemoteException { 
    addCallback(HISTORY_BACK, new Object[]{});
  }

  public void historyForward() throws RemoteException { 
    addCallback(HISTORY_FORWARD, new Object[]{});
  }


  public void historyCleared() throws RemoteException {
    addCallback(HISTORY_CLEARED, new Object[]{});
  }


  public void historyTrimmed() throws RemoteException {
    addCallback(HISTORY_TRIMMED, new Object[]{});
  }

  protected Method methodForName(String name) {
    // Returns null for any name the interface does not declare.
    return (Method)map.get(name);
  }

  protected void invokeMethod(Method method, Object listener, Object[] params) {
  }
}

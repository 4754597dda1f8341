/*
 * Receives device state changes and hands each one to the inherited addCallback as a method name
 * plus the boxed state. The constructor maps the names of the methods DeviceListener declares to
 * their Method objects, and methodForName resolves names through that map. The one-argument
 * constructor builds the map and then calls setListener.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIDeviceListener
extends RMIListener
implements DeviceListener
{

//----------------------------------------------------------------------------
//                               P R I V A T E
//////////////////////////////////////////////////////////////////////////////

//                               C O N S T A N T S
//////////////////////////////////////////////////////////////////////////////
  private static final String DEVICE_STATE_CHANGED = "deviceStateChanged";
//////////////////////////////////////////////////////////////////////////////
//                               V A R I A B L E S
  private HashMap map;
//////////////////////////////////////////////////////////////////////////////


//----------------------------------------------------------------------------
//                               P U B L I C
//////////////////////////////////////////////////////////////////////////////
  public RMIDeviceListener() throws RemoteException {
    Method[]        methods;

    // Only methods declared directly in DeviceListener are mapped; overloads with the same name
    // leave only the last one put.
    methods = DeviceListener.class.getDeclaredMethods();
    map     = new HashMap();
    for (int i = 0; i < methods.length; i++) {
      map.put(methods[i].getName() ,methods[i]);
    }
  }

  public RMIDeviceListener(Object obj)
    throws RemoteException {
    // this() first, so the map is present when setListener runs.
    this();
    setListener(obj);
  }

  public void deviceStateChanged(int newState)
    throws RemoteException {
    // The argument array holds only objects, so the primitive is boxed; for example, state 3 is
    // passed as Integer 3.
    addCallback(DEVICE_STATE_CHANGED,  new Object[] {new Integer(newState)});
  }

  protected Method methodForName(String name) {
    // Returns null for undeclared names.
    return (Method)map.get(name);
  }

  protected void invokeMethod(Method method, Object listener, Object[] params) {
  }
}

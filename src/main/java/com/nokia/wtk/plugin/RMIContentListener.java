/*
 * Receives browser request, response and push events and hands each one to the inherited
 * addCallback as a constant method name with an argument array. The constructor maps the names of
 * the methods declared by the imported DeviceHTTPContentListener to their Method objects, and
 * methodForName resolves names through that map. The one-argument constructor runs the no-argument
 * one first, so the map is built before setListener.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.BrowserRequest;
import com.nokia.wtk.data.BrowserResponse;
import com.nokia.wtk.data.PushData;
import com.nokia.wtk.device.DeviceHTTPContentListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIContentListener
extends RMIListener
implements DeviceContentListener
{

//----------------------------------------------------------------------------
//                               P R I V A T E
//////////////////////////////////////////////////////////////////////////////


//                               C O N S T A N T S
//////////////////////////////////////////////////////////////////////////////
  private static final String CONTENT_REQUESTED = "contentRequested";
  private static final String CONTENT_RECEIVED  = "contentReceived";
  private static final String CONTENT_PUSHED    = "contentPushed";
//////////////////////////////////////////////////////////////////////////////
//                               V A R I A B L E S
  private HashMap map;
//////////////////////////////////////////////////////////////////////////////




//----------------------------------------------------------------------------
//                               P U B L I C
//////////////////////////////////////////////////////////////////////////////
  public RMIContentListener() throws RemoteException {
    Method[]        methods;

    // The keys come from this imported device interface, so the name constants above are looked up
    // against its method names.
    methods = DeviceHTTPContentListener.class.getDeclaredMethods();
    map     = new HashMap();
    for (int i = 0; i < methods.length; i++) {
      map.put(methods[i].getName() ,methods[i]);
    }
  }

  public RMIContentListener(Object obj)
    throws RemoteException {
    // this() has to come first so the map exists when setListener runs.
    this();
    setListener(obj);
  }

  public void browserRequestSent(BrowserRequest request)
    throws RemoteException {
    addCallback(CONTENT_REQUESTED, new Object[] {request});
  }



  public void browserResponseReceived(BrowserResponse response)
    throws RemoteException {
    // The cache-hit flag is read here, on the calling thread, and boxed as a second element beside
    // the response. A null response therefore throws NullPointerException before addCallback is
    // reached.
    addCallback(CONTENT_RECEIVED,  new Object[] {response,
                                                 new Boolean(response.isCacheHit())});
  }



  public void pushReceived(PushData push) throws RemoteException {
    addCallback(CONTENT_PUSHED, new Object[]{push});
  }

  protected Method methodForName(String name) {
    // Unknown names yield null.
    return (Method)map.get(name);
  }

  protected void invokeMethod(Method method, Object listener, Object[] params) {
  }
}

/*
 * Receives file-system events and hands the added, deleted and updated events to the inherited
 * addCallback as a constant method name plus the DeviceFile. The constructor maps the names of the
 * methods declared by the imported DeviceFileSystemListener to their Method objects, and
 * methodForName resolves callback names through that map. The one-argument constructor fills the
 * map before it calls setListener.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.device.DeviceFile;
import com.nokia.wtk.device.DeviceFileSystemListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIFileListener
extends RMIListener
implements DeviceFileListener
{

//----------------------------------------------------------------------------
//                               P R I V A T E
//////////////////////////////////////////////////////////////////////////////

//                               C O N S T A N T S
//////////////////////////////////////////////////////////////////////////////
  private static final String FILE_ADDED   = "fileAdded";
  private static final String FILE_DELETED = "fileDeleted";
  private static final String FILE_UPDATED = "fileUpdated";
//////////////////////////////////////////////////////////////////////////////
//                               V A R I A B L E S
  private HashMap map;
//////////////////////////////////////////////////////////////////////////////


//----------------------------------------------------------------------------
//                               P U B L I C
//////////////////////////////////////////////////////////////////////////////
  public RMIFileListener() throws RemoteException {
    Method[]        methods;

    // Keys are the method names of the imported device interface. Overloads sharing a name keep
    // only the last entry put.
    methods = DeviceFileSystemListener.class.getDeclaredMethods();
    map     = new HashMap();
    for (int i = 0; i < methods.length; i++) {
      map.put(methods[i].getName() ,methods[i]);
    }
  }

  public RMIFileListener(Object obj)
    throws RemoteException {
    this();
    // this() must run first so that the map exists before setListener.
    setListener(obj);
  }

  public void fileAdded(DeviceFile file)
    throws RemoteException {
    // Each of these events carries exactly one DeviceFile argument.
    addCallback(FILE_ADDED, new Object[] {file});
  }

  public void fileDeleted(DeviceFile file)
    throws RemoteException {
    addCallback(FILE_DELETED,  new Object[] {file});
  }

  public void fileUpdated(DeviceFile file)
    throws RemoteException {
    addCallback(FILE_UPDATED,  new Object[] {file});
  }

  public void fileMoved(DeviceFile from, DeviceFile to)
    throws RemoteException {
  }

  public void fileRenamed(DeviceFile file, String newName)
    throws RemoteException {
  }

  protected Method methodForName(String name) {
    // Returns null if no declared method has that name.
    return (Method)map.get(name);
  }

  protected void invokeMethod(Method method, Object listener, Object[] params) {
  }
}

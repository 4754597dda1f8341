/*
 * Local file-system endpoint behind DeviceFileSystem: native methods supply the roots and report
 * file changes, and this class turns those reports into cached DeviceFile objects. Each change is
 * passed to a DeviceFileDistributor for the registered listeners. File objects are kept in a map
 * keyed by the decimal string of their id, and a new object's parent is looked up in that map. The
 * constructor builds the distributor and the cache before it starts native registration.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.data.FileData;
import com.nokia.wtk.device.DeviceFile;
import com.nokia.wtk.plugin.DeviceFileListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;

public class EmulatorFileSystem
  extends RMIListener
  implements DeviceFileSystem
{
  /**
   * Native methods of this class keyed by simple name; if two natives shared a name, the later one
   * would overwrite the earlier.
   */
  private HashMap methodMap = null;
  /**
   * Cache of created file objects keyed by String.valueOf(id); for example, id 42 is stored under
   * "42".
   */
  private HashMap files = null;
  /**
   * Cached by getJ2MERoot after its first non-null result.
   */
  DeviceFile javaRootDir = null;
  
  protected DeviceFileDistributor deviceFileDistributor = null;
  
  public EmulatorFileSystem() throws RemoteException {
    setListener(this);
    
    deviceFileDistributor = new DeviceFileDistributor();
    
    // Index this class's native methods by name for methodForName()
    Method[] methods = EmulatorFileSystem.class.getDeclaredMethods();
    methodMap = new HashMap();
    for (int i = 0; i < methods.length; i++) {
      // Only native methods are kept, so the public listener overloads are not indexed, while the
      // native no-argument registerFileListener and unregisterFileListener are.
      if (Modifier.isNative(methods[i].getModifiers())) {
        methodMap.put(methods[i].getName(), methods[i]);
      }
    }
    
    files = new HashMap();
    
    // Called last, after deviceFileDistributor and files are assigned, because fileAdded,
    // fileDeleted and fileUpdated rely on both.
    registerFileListener();
  }
  
  protected Method methodForName(String name)
  {
    // Returns null for a name that is not a native method of this class.
    return (Method)methodMap.get(name);
  }
  
  protected void invokeMethod(Method m, Object receiver, Object[] args)
  {
    try
    {
      m.invoke(receiver, args);
    }
    catch (Exception exception) {}
  }
  
  public void registerFileListener(DeviceFileListener l)
    throws RemoteException
  {
    // Adding and removing listeners both lock the distributor, so the two cannot interleave.
    synchronized (deviceFileDistributor) {
      deviceFileDistributor.addListener(l);
    }
  }
  
  public void unregisterFileListener(DeviceFileListener l)
    throws RemoteException
  {
    synchronized (deviceFileDistributor) {
      deviceFileDistributor.removeListener(l);
    }
  }
  
  protected native void registerFileListener();
  
  protected native void unregisterFileListener();
  
  public DeviceFile[] getRoots()
    throws RemoteException
  {
    // The array always holds exactly one element, whatever getPMMRoot returns, including null.
    DeviceFile[] roots = new DeviceFile[1];
    roots[0] = getPMMRoot();
    return roots;
  }
  
  protected native DeviceFile getPMMRoot();
  
  protected native DeviceFile getJavaRoot();
  
  public DeviceFile getJ2MERoot()
    throws RemoteException
  {
    // A null from getJavaRoot is not cached, so the native call is repeated on the next request.
    if (javaRootDir == null) {
      javaRootDir = getJavaRoot();
    }
    return javaRootDir;
  }
  
  public DeviceFile getFileObject(int id, int parentId, String name, int type, int lastModifiedTime)
    throws RemoteException
  {
    // A cached id returns its existing object, and the other arguments are ignored; only an
    // unknown id builds and caches a new one.
    DeviceFile file = (DeviceFile)files.get(String.valueOf(id));
    if (file == null)
    {
      file = createFileDataObject(id, parentId, name, type, lastModifiedTime);
    }
    
    return file;
  }
  
  public void fileAdded(int id, int parentId, String name, int type, int lastModifiedTime)
  {
    // Always builds a fresh object, which replaces any cached one with the same id, before
    // listeners are notified.
    DeviceFile file = createFileDataObject(id, parentId, name, type, lastModifiedTime);
    deviceFileDistributor.fileAdded(file);
  }
  
  public void fileDeleted(int id)
    throws RemoteException
  {
    // Unknown ids are ignored, so listeners hear only about files that were cached; the entry is
    // removed before they are told.
    DeviceFile dfinfo = (DeviceFile)files.remove(String.valueOf(id));
    if (dfinfo != null) {
      deviceFileDistributor.fileDeleted(dfinfo);
    }
  }
  
  public void fileUpdated(int id, int lastModifiedTime)
    throws RemoteException
  {
    DeviceFile dfinfo = (DeviceFile)files.get(String.valueOf(id));
    
    if (dfinfo != null) {
      ((FileData)dfinfo).setLastModifiedTime(lastModifiedTime);
      deviceFileDistributor.fileUpdated(dfinfo);
    }
  }
  
  // Creates the file object and caches it by id; the parent is looked up in the cache
  protected DeviceFile createFileDataObject(int id, int parentId, String name, int type, int lastModifiedTime)
  {
    // A parentId that is not in the cache gives a null parent.
    DeviceFile parent = (DeviceFile)files.get(String.valueOf(parentId));
    FileData data = new FileData(id, parent, name, type, lastModifiedTime);
    // put replaces any entry already stored under the same id.
    if (files.put(String.valueOf(id), data) != null) {}

    return data;
  }
}

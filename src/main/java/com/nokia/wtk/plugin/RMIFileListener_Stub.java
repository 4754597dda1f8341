/*
 * Client-side proxy for a remote file listener. Each of the five callbacks packs its arguments
 * into an array and passes them to the RemoteRef that the RMI runtime gives the constructor,
 * together with a reflective Method and a fixed hash. The static initializer runs when the class
 * loads and looks up all five Method objects on the listener interface, filling the shared Class
 * caches as it goes. Every call therefore depends on that lookup having succeeded. Remote and
 * runtime failures reach the caller unchanged, and any other checked exception is wrapped.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.device.DeviceFile;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIFileListener_Stub extends RemoteStub implements DeviceFileListener, Remote {
   /**
    * A stub is serialized when it is handed to a client, so this value must be the same on both
    * sides for the stub to deserialize.
    */
   private static final long serialVersionUID = 2L;
   private static Method $method_fileAdded_0;
   private static Method $method_fileDeleted_1;
   private static Method $method_fileMoved_2;
   private static Method $method_fileRenamed_3;
   private static Method $method_fileUpdated_4;

   /**
    * Class caches shared by the static initializer. Each is null until its first lookup there, and
    * every later lookup reuses it.
    */
   static Class cl_DeviceFileListener;
   static Class cl_DeviceFile;
   static Class cl_String;

   
   public RMIFileListener_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Turns the checked ClassNotFoundException into an Error, so a missing class aborts the static
    * initializer without a catch clause there.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   /**
    * The long argument is the method hash that tells the remote side which method to run. The
    * argument array holds the parameters in declaration order.
    */
   public void fileAdded(DeviceFile file) throws RemoteException {
      try {
         this.ref.invoke(this, $method_fileAdded_0, new Object[]{file}, -4023909784261673901L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void fileDeleted(DeviceFile file) throws RemoteException {
      try {
         this.ref.invoke(this, $method_fileDeleted_1, new Object[]{file}, -5434522225346167293L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The two arguments go in the same order as the two DeviceFile parameters that the static
    * initializer resolved for this Method.
    */
   public void fileMoved(DeviceFile file, DeviceFile destination) throws RemoteException {
      try {
         this.ref.invoke(this, $method_fileMoved_2, new Object[]{file, destination}, 1196411441207974811L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void fileRenamed(DeviceFile file, String name) throws RemoteException {
      try {
         this.ref.invoke(this, $method_fileRenamed_3, new Object[]{file, name}, 179129452540389151L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void fileUpdated(DeviceFile file) throws RemoteException {
      try {
         this.ref.invoke(this, $method_fileUpdated_4, new Object[]{file}, -8174340364202950722L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   // Resolves the remote interface methods once when the stub class is loaded.
   static {
      try {
         // Each ternary uses the cached Class if it is set, otherwise it loads and stores it. This
         // first statement fills cl_DeviceFileListener and cl_DeviceFile, so the lookups after it
         // reuse both.
         $method_fileAdded_0 = (cl_DeviceFileListener != null ? cl_DeviceFileListener :
            (cl_DeviceFileListener = classForName("com.nokia.wtk.plugin.DeviceFileListener"))).getMethod("fileAdded", 
            new Class[]{cl_DeviceFile != null ? cl_DeviceFile : (cl_DeviceFile = classForName("com.nokia.wtk.device.DeviceFile"))});
         $method_fileDeleted_1 = (cl_DeviceFileListener != null ? cl_DeviceFileListener :
            (cl_DeviceFileListener = classForName("com.nokia.wtk.plugin.DeviceFileListener"))).getMethod("fileDeleted", 
            new Class[]{cl_DeviceFile != null ? cl_DeviceFile : (cl_DeviceFile = classForName("com.nokia.wtk.device.DeviceFile"))});
         // fileMoved is looked up with DeviceFile given twice, and fileRenamed below with
         // DeviceFile then String. These lists must match the interface exactly or getMethod
         // throws NoSuchMethodException.
         $method_fileMoved_2 = (cl_DeviceFileListener != null ? cl_DeviceFileListener :
            (cl_DeviceFileListener = classForName("com.nokia.wtk.plugin.DeviceFileListener"))).getMethod("fileMoved", 
            new Class[]{cl_DeviceFile != null ? cl_DeviceFile : (cl_DeviceFile = classForName("com.nokia.wtk.device.DeviceFile")),
                        cl_DeviceFile != null ? cl_DeviceFile : (cl_DeviceFile = classForName("com.nokia.wtk.device.DeviceFile"))});
         $method_fileRenamed_3 = (cl_DeviceFileListener != null ? cl_DeviceFileListener :
            (cl_DeviceFileListener = classForName("com.nokia.wtk.plugin.DeviceFileListener"))).getMethod("fileRenamed", 
            new Class[]{cl_DeviceFile != null ? cl_DeviceFile : (cl_DeviceFile = classForName("com.nokia.wtk.device.DeviceFile")),
                        cl_String != null ? cl_String : (cl_String = classForName("java.lang.String"))});
         $method_fileUpdated_4 = (cl_DeviceFileListener != null ? cl_DeviceFileListener :
            (cl_DeviceFileListener = classForName("com.nokia.wtk.plugin.DeviceFileListener"))).getMethod("fileUpdated", 
            new Class[]{cl_DeviceFile != null ? cl_DeviceFile : (cl_DeviceFile = classForName("com.nokia.wtk.device.DeviceFile"))});
      } catch (NoSuchMethodException e) {
         // Throwing an Error here makes class initialization fail, so no instance of this stub can
         // be created or used.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}

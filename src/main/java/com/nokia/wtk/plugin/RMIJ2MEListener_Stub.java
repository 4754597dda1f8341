/*
 * Client-side proxy that forwards the single memory-change callback through the RemoteRef supplied
 * by the RMI runtime, using a Method resolved once when the class loads.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.MemoryData;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIJ2MEListener_Stub extends RemoteStub implements DeviceJ2MEListener, Remote {
   private static final long serialVersionUID = 2L;
   private static Method $method_kVMMemoryChanged_0;

   static Class cl_DeviceJ2MEListener;
   static Class cl_MemoryData;

   
   public RMIJ2MEListener_Stub(RemoteRef ref) {
      super(ref);
   }


   /**
    * The data travels as a one-element array along with the method hash. Remote and runtime
    * failures pass through unchanged, and any other checked exception becomes an
    * UnexpectedException.
    */
   public void KVMMemoryChanged(MemoryData data) throws RemoteException {
      try {
         this.ref.invoke(this, $method_kVMMemoryChanged_0, new Object[]{data}, 9149695457781218846L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   // Resolves the remote interface method once when the stub class is loaded.
   static {
      try {
         // Both caches are still null at this point, so this lookup loads the listener interface
         // by its name in this package and loads the MemoryData parameter class.
         $method_kVMMemoryChanged_0 = (cl_DeviceJ2MEListener != null ? cl_DeviceJ2MEListener :
            (cl_DeviceJ2MEListener = classForName("com.nokia.wtk.plugin.DeviceJ2MEListener"))).getMethod("KVMMemoryChanged", 
            new Class[]{cl_MemoryData != null ? cl_MemoryData : (cl_MemoryData = classForName("com.nokia.wtk.data.MemoryData"))});
      } catch (NoSuchMethodException e) {
         // If the method cannot be found, class initialization fails and the stub cannot be used.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

    static Class classForName(String className) {
        try {
           return Class.forName(className);
        } catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError(e.getMessage());
        }
     }
 
}

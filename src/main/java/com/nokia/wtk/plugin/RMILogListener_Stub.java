/*
 * Client-side proxy for a remote log listener. Each of the four callbacks sends its message and
 * Throwable as a two-element array through the RemoteRef supplied to the constructor, together
 * with a Method and a fixed hash. All four callbacks share the signature (String, Throwable), so
 * the static initializer looks each one up with the same two parameter classes and fills the
 * caches on the first lookup. Remote and runtime failures reach the caller unchanged, and other
 * checked exceptions are wrapped.
 */
package com.nokia.wtk.plugin;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMILogListener_Stub extends RemoteStub implements DeviceLogListener, Remote {
   private static final long serialVersionUID = 2L;
   private static Method deviceConsoleMethod;
   private static Method $method_deviceDebug_1;
   private static Method $method_deviceError_2;
   private static Method $method_deviceWarning_3;

   /**
    * Class caches that start null and are filled by the first lookup in the static initializer.
    * The later lookups reuse them.
    */
   static Class deviceLogListenerClass;
   static Class stringClass;
   static Class throwableClass;

   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError so the static initializer
    * needs no catch clause for it.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   
   public RMILogListener_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * The message goes first and the Throwable second, the order the resolved Method expects. The
    * hash tells the remote side which of the four methods to run.
    */
   public void deviceConsole(String message, Throwable t) throws RemoteException {
      try {
         this.ref.invoke(this, deviceConsoleMethod, new Object[]{message, t}, 5494644256983811692L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void deviceDebug(String message, Throwable t) throws RemoteException {
      try {
         this.ref.invoke(this, $method_deviceDebug_1, new Object[]{message, t}, 93018661107597581L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void deviceError(String message, Throwable t) throws RemoteException {
      try {
         this.ref.invoke(this, $method_deviceError_2, new Object[]{message, t}, -8765740642528750339L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void deviceWarning(String message, Throwable t) throws RemoteException {
      try {
         this.ref.invoke(this, $method_deviceWarning_3, new Object[]{message, t}, 2758729602645748842L);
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
         // This first statement loads and caches all three classes. The three statements after it
         // find the caches set and reuse them.
         deviceConsoleMethod = (deviceLogListenerClass != null ? deviceLogListenerClass :
            (deviceLogListenerClass = classForName("com.nokia.wtk.plugin.DeviceLogListener"))).getMethod("deviceConsole", 
            new Class[]{stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
	throwableClass != null ? throwableClass : (throwableClass = classForName("java.lang.Throwable"))});
         $method_deviceDebug_1 = (deviceLogListenerClass != null ? deviceLogListenerClass :
            (deviceLogListenerClass = classForName("com.nokia.wtk.plugin.DeviceLogListener"))).getMethod("deviceDebug", 
            new Class[]{stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
	throwableClass != null ? throwableClass : (throwableClass = classForName("java.lang.Throwable"))});
         $method_deviceError_2 = (deviceLogListenerClass != null ? deviceLogListenerClass :
            (deviceLogListenerClass = classForName("com.nokia.wtk.plugin.DeviceLogListener"))).getMethod("deviceError", 
            new Class[]{stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
	throwableClass != null ? throwableClass : (throwableClass = classForName("java.lang.Throwable"))});
         $method_deviceWarning_3 = (deviceLogListenerClass != null ? deviceLogListenerClass :
            (deviceLogListenerClass = classForName("com.nokia.wtk.plugin.DeviceLogListener"))).getMethod("deviceWarning", 
            new Class[]{stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),	
			throwableClass != null ? throwableClass : (throwableClass = classForName("java.lang.Throwable"))});
      } catch (NoSuchMethodException e) {
         // If any of the four methods is missing, class initialization fails and the stub cannot
         // be used.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}

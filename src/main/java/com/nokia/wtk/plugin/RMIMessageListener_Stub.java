/*
 * Client-side proxy for a remote SMS listener. Each of the four callbacks wraps its single
 * argument in an array and forwards it through the RemoteRef supplied to the constructor, together
 * with a Method and a fixed hash. The static initializer runs once when the class loads and
 * resolves the four Method objects. The fragment methods are resolved with SMSMessageFragment and
 * the message methods with SMSMessage, reusing the cached Class objects. Remote and runtime
 * failures pass through unchanged, and other checked exceptions are wrapped.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.SMSMessage;
import com.nokia.wtk.data.SMSMessageFragment;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIMessageListener_Stub extends RemoteStub implements DeviceMessageListener, Remote {
   private static final long serialVersionUID = 2L;
   private static Method $method_fragmentReceived_0;
   private static Method $method_fragmentSent_1;
   private static Method $method_messageReceived_2;
   private static Method $method_messageSent_3;

   /**
    * Class caches that stay null until the static initializer first needs each class, and are then
    * reused by later lookups.
    */
   static Class deviceMessageListenerClass;
   static Class smsMessageFragmentClass;
   static Class smsMessageClass;

   
   public RMIMessageListener_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class aborts the static
    * initializer.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   /**
    * The fragment goes as a one-element array, and the hash identifies fragmentReceived to the
    * remote side.
    */
   public void fragmentReceived(SMSMessageFragment fragment) throws RemoteException {
      try {
         this.ref.invoke(this, $method_fragmentReceived_0, new Object[]{fragment}, 1177989476467058078L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void fragmentSent(SMSMessageFragment fragment) throws RemoteException {
      try {
         this.ref.invoke(this, $method_fragmentSent_1, new Object[]{fragment}, -3963145887580751004L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void messageReceived(SMSMessage message) throws RemoteException {
      try {
         this.ref.invoke(this, $method_messageReceived_2, new Object[]{message}, 1361073705969665410L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void messageSent(SMSMessage message) throws RemoteException {
      try {
         this.ref.invoke(this, $method_messageSent_3, new Object[]{message}, 8936707305797437316L);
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
         // The first two lookups use SMSMessageFragment. The first statement also caches the
         // interface class, so the later statements reuse it.
         $method_fragmentReceived_0 = (deviceMessageListenerClass != null ? deviceMessageListenerClass :
            (deviceMessageListenerClass = classForName("com.nokia.wtk.plugin.DeviceMessageListener"))).getMethod("fragmentReceived", 
            new Class[]{smsMessageFragmentClass != null ? smsMessageFragmentClass : (smsMessageFragmentClass = classForName("com.nokia.wtk.data.SMSMessageFragment"))});
         $method_fragmentSent_1 = (deviceMessageListenerClass != null ? deviceMessageListenerClass :
            (deviceMessageListenerClass = classForName("com.nokia.wtk.plugin.DeviceMessageListener"))).getMethod("fragmentSent", 
            new Class[]{smsMessageFragmentClass != null ? smsMessageFragmentClass : (smsMessageFragmentClass = classForName("com.nokia.wtk.data.SMSMessageFragment"))});
         // The message callbacks take SMSMessage instead, so this statement loads and caches that
         // class for the last lookup.
         $method_messageReceived_2 = (deviceMessageListenerClass != null ? deviceMessageListenerClass :
            (deviceMessageListenerClass = classForName("com.nokia.wtk.plugin.DeviceMessageListener"))).getMethod("messageReceived", 
            new Class[]{smsMessageClass != null ? smsMessageClass : (smsMessageClass = classForName("com.nokia.wtk.data.SMSMessage"))});
         $method_messageSent_3 = (deviceMessageListenerClass != null ? deviceMessageListenerClass :
            (deviceMessageListenerClass = classForName("com.nokia.wtk.plugin.DeviceMessageListener"))).getMethod("messageSent", 
            new Class[]{smsMessageClass != null ? smsMessageClass : (smsMessageClass = classForName("com.nokia.wtk.data.SMSMessage"))});
      } catch (NoSuchMethodException e) {
         // If a method cannot be found, class initialization fails and the stub cannot be used.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}

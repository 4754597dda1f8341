package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceAPDUListener;
import com.nokia.wtk.util.CallbackDistributor;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
* Relays APDU and ATR events from the emulator to registered
* DeviceAPDUListeners.
*/
public class EmulatorAPDUMonitor extends RMIListener
  implements DeviceAPDUMonitor {


    /**
     * Event names used by APDUDistributor must equal DeviceAPDUListener method names, because the
     * distributor resolves them through its own map by bare name.
     */
    public static final String APDU_MONITOR = "APDUMonitor";
    private HashMap methodMap = null;
    protected APDUDistributor distributor = null;
     

    public EmulatorAPDUMonitor() throws RemoteException {
        super();
        setListener(this);
        distributor = new APDUDistributor();

        // Map the native methods by name for reflective invocation
        Method methods[] = this.getClass().getDeclaredMethods();
        methodMap = new HashMap();
        for ( int i = 0; i < methods.length; i++){
            // Only native methods are mapped, so a callback name resolves to a native declaration;
            // two natives sharing a name would keep whichever was seen last.
            if (Modifier.isNative(methods[i].getModifiers())){
                methodMap.put( methods[i].getName(), methods[i]);
            }
        }
        // Registration with the native side is the last step, so events that arrive at once
        // already find the distributor and methodMap in place.
        registerAPDUMonitor();
    }

    /** Implements interface methods required by RMIListener to
     * invoke methods reflexively */
    protected void invokeMethod(Method m, Object target, Object args[]){
        try{
            // Any failure of the reflective call, including an exception thrown by the target, is
            // printed and dropped rather than passed back to the caller.
            m.invoke(target, args); 
        } catch (Exception e){
            System.err.println("Exception in invokeMethod: " + e);
        }
    }

    protected Method methodForName(String name){
        // Returns null for any name that is not a native method declared on the runtime class.
        return (Method) methodMap.get(name);
    }


     // Native methods to register/unregister with the java process listener  
    protected native void registerAPDUMonitor();
    protected native void unregisterAPDUMonitor();



    /**
     * Forwards an APDU command and its response to the registered
     * listeners.
     *
     * @param applicationCommand The APDU command from the application to
     * the SmartCard
     * @param smartCardResponse The APDU response from the SmartCard
     * to the application.
     * @param applicationSequenceID reference id for matching with AT
     * @param cardSequenceID reference id for matching with AT
     */

    public void APDU(String applicationCommand, String smartCardResponse,
                     byte[] applicationSequenceID, byte[] cardSequenceID) 
        throws RemoteException {	
        distributor.APDU(applicationCommand, smartCardResponse,
                        applicationSequenceID, cardSequenceID); 
    }
    


    /**
     * Forwards an ATR response to the registered listeners.
     * @param smartCardATRResponse the ATR response from the SmartCard
     * @param selectionCommand the selection command
     * @param cardSequenceID reference id for matching with AT
     */
    public void ATR(String smartCardATRResponse, String selectionCommand, 
                    String cardSequenceID)throws RemoteException  {
        distributor.ATR(smartCardATRResponse, selectionCommand, cardSequenceID);
    }
 


   /**
     * Registers an APDU listener to listen for
     * APDU commands and responses.
     * @param listener the DeviceAPDUListener to notify of APDUs and ATRs
     */
    public void registerListener(DeviceAPDUListener listener) 
        throws RemoteException {
        // Listener changes are serialized on the distributor object itself.
        synchronized(distributor) {
            distributor.addListener(listener);
        }
    }

    /**
     *  Unregisters this APDU listener from receiving any future APDU events.
     */
    public void unregisterListener(DeviceAPDUListener listener) 
        throws RemoteException {
        synchronized(distributor) {
            distributor.removeListener(listener);
        }
    }


    /**
     * Fans APDU and ATR events out to DeviceAPDUListeners, looking up the listener method by name.
     */
    class APDUDistributor extends CallbackDistributor {
        private HashMap map = null;

        public APDUDistributor(){
            Method methods[] = DeviceAPDUListener.class.getDeclaredMethods();
            map = new HashMap();
            for (int i = 0; i < methods.length; i++){
                // Every declared method of DeviceAPDUListener is keyed by bare name, so overloads
                // would overwrite each other.
                map.put( methods[i].getName(), methods[i]);
            }
        }
        protected Method methodForName(String name){
            return (Method) map.get(name);
        }
        
        public void APDU(String applicationCommand, 
                         String smartCardResponse,
                         byte[] applicationSequenceID, 
                         byte[] cardSequenceID) throws RemoteException {
            addCallback("APDU", new Object[] {applicationCommand, 
                (Object) smartCardResponse,
                (Object) applicationSequenceID, 
                (Object) cardSequenceID});
        }
        
        public void ATR(String smartCardATRResponse,
                        String selectionCommand, 
                        String cardSequenceID) throws RemoteException {
            
            // Unlike APDU, the card sequence id arrives here as a String. The array order must
            // match the parameters of the listener's ATR method.
            addCallback("ATR", new Object[] {smartCardATRResponse, 
                (Object) selectionCommand, (Object) cardSequenceID});
        }
    }

}

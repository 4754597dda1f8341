package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceWMLBrowserContextListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;

/**
 * WML-specific browser that relays context-variable and timer events from native code to
 * registered DeviceWMLBrowserContextListener instances, and queues WML commands as callbacks.
 */
public class EmulatorWMLBrowser extends EmulatorBrowser implements DeviceWMLBrowser{

    private WMLBrowserContextDistributor wmlBrowserContextDistributor;

    private static final String  BROWSER_NEW_CONTEXT = "browserNewContext";
    private static final String  BROWSER_SET_CONTEXT_VAR ="browserSetContextVar"; 
    private static final String  BROWSER_REFRESH = "browserRefresh";


    private native void browserNewContext();
    private native void browserSetContextVar( String id, String value);
    private native void browserRefresh();


    public EmulatorWMLBrowser() throws java.rmi.RemoteException{

        super();
        // set the listener to itself
        setListener( this );

        // create the WMLBrowserContextDistributor.
        wmlBrowserContextDistributor = new WMLBrowserContextDistributor();

        // obtain the declared methods in this class
        Method[] allMethods = EmulatorWMLBrowser.class.getDeclaredMethods();
        // loop through the declared methods and store those which are native.
        for ( int i = 0; i < allMethods.length; i++ ){
            int flags = allMethods[i].getModifiers();
            if ( Modifier.isNative(flags) )
                methodMap.put( allMethods[i].getName(), allMethods[i]);}
    }


    protected void invokeMethod( Method m,
                                 Object objectToReceiveCall,
                                 Object[] arguments){
        try{
            // Failures are printed and swallowed, so a failing callback never reaches the caller.
            m.invoke(objectToReceiveCall, arguments );
        }catch(java.lang.Exception e){
            System.err.println("Exception in invokeMethod: "+e);
        }
    }

    /**
     * Register the DeviceWMLBrowserContextListener.
     * All subsequent WML Context messages will be notified to this listener.
     * @param l A client's WMLBrowserContext listener.
     * @exception java.rmi.RemoteException If an RMI error occurred.
     */
    public void registerWMLContextListener( DeviceWMLBrowserContextListener l )
        throws RemoteException
    {
        // The check for zero listeners and the add have to happen under one lock. Otherwise two
        // concurrent first registrations could both notify native code, or a registration could
        // race with the last unregistration.
        synchronized( wmlBrowserContextDistributor )
        {
	    // check if we already have an registered instances of DeviceWMLBrowser Context Listeners
            if ( wmlBrowserContextDistributor.numberOfListeners() == 0 )
            {
                // if not notify the native code
                registerWMLContextListener();
            }
            // add listener to the WMLBrowserContextDistributor
            wmlBrowserContextDistributor.addListener( l );
        }
    }

    private native void registerWMLContextListener();

    /**
     * Remove registration of a WML Content Listener.  Any subsequent WML Context
     * messages are not to be forwarded to the specified listener.
     * @param l A client's WMLBrowserContextListener listener.
     * @exception java.rmi.RemoteException If an RMI error occurred.
     */
    public void unregisterWMLContextListener( DeviceWMLBrowserContextListener l )
        throws RemoteException
    {
        synchronized( wmlBrowserContextDistributor )
        {
            if ( wmlBrowserContextDistributor.removeListener( l ) )
            {
                // Native code is told to stop only when an actual removal left no listeners.
                // Removing an unknown listener never triggers it.
                if ( wmlBrowserContextDistributor.numberOfListeners() == 0 )
                {
                    unregisterWMLContextListener();
                }
            }
        }
    }

    private native void unregisterWMLContextListener();

    /**
     * Resets the WML context.
     *
     */
    public void newContext()
        throws RemoteException
    {
        // The command is queued rather than run directly; the native method runs later through
        // invokeMethod.
        addCallback(BROWSER_NEW_CONTEXT, new Object[0]);
    }

    /**
     * Sets a WML specific variable.
     *
     * @param name Variable name.
     * @param value Variable value.
     */
    public void setContextVar( String name, String value )
        throws RemoteException
    {
        addCallback(BROWSER_SET_CONTEXT_VAR, new Object[]{name,value});
    }

    /**
     * Emulate a browser refresh.
     *
     */
    public void refresh()
        throws RemoteException
    {
        addCallback(BROWSER_REFRESH, new Object[0]);
    }


    /**
     * Informs the listeners that all the WML context variables have been
     * cleared.
     */
    protected void contextVariablesCleared()
    {
        wmlBrowserContextDistributor.contextVariablesCleared();
    }

    /**
     * Informs the listeners that a particular WML context variable has
     * been changed.
     * @param name of the variable that has been changed.
     * @param value of the variable that has been changed.
     */
    protected void contextVariableChanged( String name, String value )
    {

        wmlBrowserContextDistributor.contextVariableChanged( name, value );
    }

    /**
     * Informs the listeners about a timer update.
     * @param active flag tells whether the timer is active.
     * @param sequences the time remaining.
     */
    protected void timerUpdate( boolean active, int sequences )
    {
        // notify the wmlBrowserContextDistributor listeners
        wmlBrowserContextDistributor.timerUpdate( active, sequences );
    }
}

package com.nokia.wtk.emulator;

import com.nokia.wtk.data.SocketData;
import com.nokia.wtk.plugin.DeviceSocketListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Implements a server side component of the RMIListener that implements the DeviceSocketMonitor
 * interface.
 */
public class EmulatorSocketMonitor extends RMIListener implements DeviceSocketMonitor
{
    
    /**
     * The name of the RMI socket monitor.
     */
    
    public static final String RMI_SOCKET_MONITOR = "RMISocketMonitor";
    
    private HashMap methodMap = null;
    
    /**
     * A helper class that takes care of distributing the callback notifications to all the
     * listeners that are registered for such messages.
     */
    protected DeviceSocketDistributor deviceSocketDistributor = null;
    
    /**
     * Known sockets keyed by the socket id as a string; events for an id not present here are not
     * passed on.
     */
    private HashMap sockets = null;
    
    /**
     * Constructor initializes all the native methods for the given instance, so they can be
     * invoked as necessary.
     */
    public EmulatorSocketMonitor() throws RemoteException
    {
        super();
        setListener(this);
        deviceSocketDistributor = new DeviceSocketDistributor();
        sockets = new HashMap();
        
        // Get a list of all the methods in this class.
        Method[] methods = getClass().getDeclaredMethods();
        // Holds only native methods, keyed by name.
        methodMap = new HashMap();
        
        // Add all of the native methods to the methodMap.
        for(int i = 0; i < methods.length; i++)
        {
            if(Modifier.isNative(methods[i].getModifiers()))
            {
                methodMap.put(methods[i].getName(), methods[i]);
            }
        }
        
        // Register with the native layer to be notified of socket activity.
        registerSocketMonitor();
    }
    
    /**
     * This convenience method takes a method name and returns the Method object for that method
     * name (or null if it does not exist).
     */
    protected Method methodForName(String name)
    {
        return(Method) methodMap.get(name);
    }
    
    /**
     * invokeMethod is implemented from the abstract base class RMIListener. This method is used to
     * invoke the queued callback methods.
     */
    protected void invokeMethod(Method m, Object obj, Object[] args)
    {
        try
        {
            m.invoke(obj, args);
        }
        catch(Exception e)
        {
            // Errors are printed and dropped so other queued callbacks still run.
            System.err.println("Exception in invokeMethod: " + e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void registerSocketListener(DeviceSocketListener dsl) throws RemoteException
    {
        // Locking on the distributor serialises listener changes.
        synchronized(deviceSocketDistributor)
        {
            deviceSocketDistributor.addListener(dsl);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void unregisterSocketListener(DeviceSocketListener dsl) throws RemoteException
    {
        synchronized(deviceSocketDistributor)
        {
            deviceSocketDistributor.removeListener(dsl);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketCreate(int sId, int domain, String ipAddress, int port, String remoteIpAddress, int type)
        throws RemoteException
    {
        // Domain and port are kept as strings, e.g. port 80 becomes "80".
        SocketData sd = new SocketData(sId, String.valueOf(domain), ipAddress, String.valueOf(port), remoteIpAddress,
            type);
        
        // A socket id that is already in use is replaced.
        if(sockets.put(String.valueOf(sId), sd) != null)
        {
        }
        
        // Notify all DeviceSocketListeners of the created socket.
        deviceSocketDistributor.socketCreated(sd);
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketConnect(int sId) throws RemoteException
    {
        // Notify all DeviceSocketListeners of the connected socket.
        SocketData sd = (SocketData)sockets.get(String.valueOf(sId));
        // Connect events for ids never created, or already closed, are ignored.
        if(sd != null)
        {
            deviceSocketDistributor.socketConnected(sd);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketAccept(int sId, int newSocketId) throws RemoteException
    {
        
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketListening(int sId) throws RemoteException
    {
        
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketSend(int sId, byte[] bytes) throws RemoteException
    {
        // Notify all DeviceSocketListeners of the message send.
        SocketData sd = (SocketData)sockets.get(String.valueOf(sId));
        // The byte array is passed to listeners as given.
        if(sd != null)
        {
            deviceSocketDistributor.messageSent(sd, bytes);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketSendTo(int sId, int domain, String ipAddress, int port, String remoteIpAddress, byte[] bytes)
        throws RemoteException
    {
        // Notify all DeviceSocketListeners of the message send.
        SocketData sd = (SocketData)sockets.get(String.valueOf(sId));
        if(sd != null)
        {
            // The addresses and port come from this call; only the type comes from the socket.
            sd = new SocketData(sId, String.valueOf(domain), ipAddress, String.valueOf(port),
                remoteIpAddress, sd.getType());
            
            deviceSocketDistributor.messageSent(sd, bytes);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketReceive(int sId, byte[] bytes) throws RemoteException
    {
        // Notify all DeviceSocketListeners of the message receive.
        SocketData sd = (SocketData)sockets.get(String.valueOf(sId));
        if(sd != null)
        {
            deviceSocketDistributor.messageReceived(sd, bytes);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketReceiveFrom(int sId, int domain, String ipAddress, int port, String remoteIpAddress, byte[] bytes)
        throws RemoteException
    {
        // Notify all DeviceSocketListeners of the message receive.
        SocketData sd = (SocketData)sockets.get(String.valueOf(sId));
        if(sd != null)
        {
            // The addresses and port come from this call; only the type comes from the socket.
            sd = new SocketData(sId, String.valueOf(domain), ipAddress,
                String.valueOf(port), remoteIpAddress, sd.getType());
            
            deviceSocketDistributor.messageReceived(sd, bytes);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void socketClose(int sId) throws RemoteException
    {
        // Notify all DeviceSocketListeners of the closed socket.
        SocketData sd = (SocketData)sockets.remove(String.valueOf(sId));
        if(sd != null)
        {
            deviceSocketDistributor.socketClosed(sd);
        }
    }
    
    /**
     * Calls through to the native layer so that the native layer may initialize its contract to
     * send us the relevant messages.
     */
    protected native void registerSocketMonitor();
    
    /**
     * Calls through to the native layer so that the native layer can tear down any links that
     * request information from us.
     */
    protected native void unregisterSocketMonitor();
}

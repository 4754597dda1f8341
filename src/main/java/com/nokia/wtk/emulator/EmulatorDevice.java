/*
 * Exposes an emulated device to remote clients and passes events from native code on to listeners.
 * Commands such as initialize, shutdown, settings, properties and key presses are queued by native
 * method name through addCallback, and the constructor maps each native method name to its Method
 * for methodForName. powerOn instead calls its native method on a new thread, and the property
 * getters call theirs directly. A transition request sets changingState, which blocks further
 * requests until deviceStateChanged stores the new state; that state decides which of initialize,
 * powerOn and shutdown is allowed next. Events reach the protected device* methods, which forward
 * them to four distributors, and reaching state 3 schedules doneWithShutdown, which runs the
 * pre-shutdown hooks and exits the JVM.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceListener;
import com.nokia.wtk.plugin.DeviceLogListener;
import com.nokia.wtk.plugin.DevicePropertyListener;
import com.nokia.wtk.util.RMIListener;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EmulatorDevice extends RMIListener
    implements Device, DeviceGUI
{

    /**
     * Starts in state 0, the only state initialize accepts, with no transition in progress and no
     * hooks.
     */
    public EmulatorDevice()
        throws RemoteException
    {
        preShutdownSet = null;
        changingState = false;
        shutdownPending = false;
        currentDeviceState = 0;
        setListener(this);
        deviceDistributor = new DeviceDistributor();
        deviceLogDistributor = new DeviceLogDistributor();
        deviceGUIDistributor = new DeviceGUIDistributor();
        devicePropertyDistributor = new DevicePropertyDistributor();
        // Only the device-listener native hook is registered here; the log, property and GUI hooks
        // wait for their first Java listener.
        registerDeviceListener();
        // Native methods are looked up by name when queued callbacks are dispatched
        Method declaredMethods[] = getClass().getDeclaredMethods();
        methodMap = new HashMap();
        // Only native methods are mapped, so a non-native name such as doneWithShutdown gets no
        // entry; each native name here is declared once, so no entry overwrites another.
        for(int i = 0; i < declaredMethods.length; i++)
            if(Modifier.isNative(declaredMethods[i].getModifiers()))
                methodMap.put(declaredMethods[i].getName(), declaredMethods[i]);

    }

    /**
     * Each hook thread is started and joined before the next one, so hooks do not overlap, but
     * HashSet iteration leaves the order between hooks unfixed.
     */
    public void doneWithShutdown()
    {
        // Run the pre-shutdown hooks one after another before exiting
        if(preShutdownSet != null && !preShutdownSet.isEmpty())
            try
            {
                for(Iterator iterator = preShutdownSet.iterator(); iterator.hasNext();)
                {
                    Thread thread = (Thread)iterator.next();
                    thread.start();
                    try
                    {
                        // An interrupt while waiting is ignored and the loop moves on, so the next
                        // hook may start while the interrupted one is still running.
                        thread.join();
                    }
                    catch(InterruptedException interruptedexception) { }
                }

            }
            catch(Exception exception) { }
        // Reached even when a hook fails, for example when start throws on a thread that was
        // already started; the outer catch ends the loop, skips the remaining hooks, and the JVM
        // still exits with status 0.
        System.exit(0);
    }

    /**
     * Reads methodMap, which the constructor filled once; an unmapped name gives null, not an
     * exception.
     */
    protected Method methodForName(String name)
    {
        return (Method)methodMap.get(name);
    }

    /**
     * Failures are printed to standard error and not rethrown; an exception thrown inside the
     * native method arrives wrapped in InvocationTargetException and is printed in that form.
     */
    protected void invokeMethod(Method method, Object target, Object args[])
    {
        try
        {
            method.invoke(target, args);
        }
        catch(Exception exception)
        {
            System.err.println("Exception in invokeMethod: " + exception);
        }
    }

    /**
     * This distributor's listener count also decides whether a non-forced shutdown is deferred.
     */
    public void registerDeviceListener(DeviceListener listener)
        throws RemoteException
    {
        synchronized(deviceDistributor)
        {
            // The native listener was registered by the constructor.
            deviceDistributor.addListener(listener);
        }
    }

    /**
     * No native hook is removed here, even when the last listener leaves.
     */
    public void unregisterDeviceListener(DeviceListener listener)
        throws RemoteException
    {
        synchronized(deviceDistributor)
        {
            deviceDistributor.removeListener(listener);
        }
    }

    public void registerDeviceLogListener(DeviceLogListener listener)
        throws RemoteException
    {
        synchronized(deviceLogDistributor)
        {
            // The native log hook is registered only when the count goes from zero to one, inside
            // the distributor lock, so two concurrent first registrations cannot both register it.
            if(deviceLogDistributor.numberOfListeners() == 0)
                registerDeviceLogListener();
            deviceLogDistributor.addListener(listener);
        }
    }

    public void unregisterDeviceLogListener(DeviceLogListener listener)
        throws RemoteException
    {
        synchronized(deviceLogDistributor)
        {
            // The native hook is dropped only when removeListener returns true and no listeners
            // remain, so a failed removal never unregisters it.
            if(deviceLogDistributor.removeListener(listener) && deviceLogDistributor.numberOfListeners() == 0)
                unregisterDeviceLogListener();
        }
    }

    public void registerDevicePropertyListener(DevicePropertyListener listener)
        throws RemoteException
    {
        synchronized(devicePropertyDistributor)
        {
            // Same zero-to-one rule as the log listeners, applied to property events.
            if(devicePropertyDistributor.numberOfListeners() == 0)
                registerDevicePropertyListener();
            devicePropertyDistributor.addListener(listener);
        }
    }

    public void unregisterDevicePropertyListener(DevicePropertyListener listener)
        throws RemoteException
    {
        synchronized(devicePropertyDistributor)
        {
            if(devicePropertyDistributor.removeListener(listener) && devicePropertyDistributor.numberOfListeners() == 0)
                unregisterDevicePropertyListener();
        }
    }

    public void initialize()
        throws RemoteException, IllegalStateException
    {
        // Allowed only in state 0; if a transition is already in flight, the call returns quietly
        // without queuing deviceInitialize again.
        if(currentDeviceState == 0)
            synchronized(this)
            {
                if(!changingState)
                {
                    // Stays true until deviceStateChanged reports a state, which also blocks
                    // powerOn and shutdown until then.
                    changingState = true;
                    addCallback("deviceInitialize", new Object[0]);
                }
            }
        else
            throw new IllegalStateException("Device is already initialized");
    }

    
    public void powerOn() throws RemoteException, IllegalStateException {
        
        // Accepted only in state 1; states other than 1 and 2 get the generic message below.
        if (this.currentDeviceState == 1) {
            synchronized (this) {
                if (!this.changingState) {
                    this.changingState = true;
                    // Power on asynchronously on a separate thread
                    new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EmulatorDevice.this.devicePowerOn();
                                } catch (Throwable e) {
                                    System.err.println("Throwable during devicePowerOn: " + e);
                                }
                            }
                        }).start();
                }
            }
            // Returns normally even when the request was ignored because a change was already in
            // progress.
            return;
        }
        
        if (this.currentDeviceState == 2) {
            throw new IllegalStateException("Device is already powered on");
        }
        
        
        throw new IllegalStateException("Device not in valid power on state");
    }
    
    public void shutdown() throws RemoteException, IllegalStateException {
        
        shutdown(false);
    }
    
    
    public void shutdown(boolean force) throws RemoteException, IllegalStateException {
        
        
        // Only state 2 may shut down; state 3 and every other state are rejected with different
        // messages.
        if (this.currentDeviceState != 2) {
            if (this.currentDeviceState == 3) {
                throw new IllegalStateException("Device is already powered off");
                
            }
            
            throw new IllegalStateException("Device not in valid shutdown state");
        }
        
        synchronized (this) {
            // With one device listener registered, shutdown() queues nothing, only sets
            // shutdownPending, and the device stays in state 2; shutdown(true) with the same
            // listener queues deviceShutdown.
            if (this.deviceDistributor.numberOfListeners() != 0 && !force) {
                
                this.shutdownPending = true;
                return;
            }
            
            if (!this.changingState) {
                this.changingState = true;
                addCallback("deviceShutdown", new Object[0]);
            }
        }
    }
    
    
    /**
     * Returns the value last stored by deviceStateChanged, or 0 before any report.
     */
    public int getDeviceState() throws RemoteException {
        
        return this.currentDeviceState;
    }
    
    
    public void showSettings() throws RemoteException {
        
        addCallback("deviceShowSettings", new Object[0]);
    }
    
    
    public void setProperty(String name, Serializable value) throws RemoteException {
        
        // Name and value are queued as two arguments matching the native (String, Serializable)
        // signature.
        addCallback("deviceSetProperty", new Object[] { name, value });
    }
    
    /**
     * Same zero-to-one registration rule as the other distributors, for GUI events.
     */
    public void registerDeviceGUIListener(DeviceGUIListener gl) {
        
        synchronized (this.deviceGUIDistributor) {
            if (this.deviceGUIDistributor.numberOfListeners() == 0) {
                
                registerDeviceGUIListener();
            }
            this.deviceGUIDistributor.addListener(gl);
        }
    }
    
    public void unregisterDeviceGUIListener(DeviceGUIListener gl) {
        
        synchronized (this.deviceGUIDistributor) {
            if (this.deviceGUIDistributor.removeListener(gl) &&
                    this.deviceGUIDistributor.numberOfListeners() == 0) {
                
                unregisterDeviceGUIListener();
            }
        }
    }
    
    public void setKeyState(int keyCode, boolean down) {
        
        // Arguments are boxed because the queue holds an Object array; reflective invocation
        // unboxes them to the native int and boolean parameters.
        addCallback("deviceSetKeyState", new Object[] {
                new Integer(keyCode), new Boolean(down) });
    }
    
    protected void deviceStateChanged(int deviceState) {
        
        // Clears changingState under the same lock the transition methods use, which allows the
        // next request; listeners are told afterwards, outside the lock.
        synchronized (this) {
            this.currentDeviceState = deviceState;
            this.changingState = false;
        }
        if (deviceState == 3) {
            try {
                
                // getMethod finds doneWithShutdown because it is public, and it is handed to
                // callWhenComplete before listeners hear of state 3; the catch only covers the
                // checked exception.
                DeviceDistributor.callWhenComplete(this, getClass().getMethod("doneWithShutdown", new Class[0]));
            } catch (NoSuchMethodException e) {
            }
        }
        this.deviceDistributor.deviceStateChanged(deviceState);
    }
    
    protected void deviceError(String error) {
        
        // Every log message is sent with a new EmptyException, and the other log levels below
        // follow the same pattern.
        this.deviceLogDistributor.deviceError(error, new EmptyException());
    }
    
    protected void deviceWarning(String warning) {
        
        this.deviceLogDistributor.deviceWarning(warning, new EmptyException());
    }
    
    protected void deviceDebug(String debug) {
        
        this.deviceLogDistributor.deviceDebug(debug, new EmptyException());
    }
    
    protected void deviceConsole(String console) {
        
        this.deviceLogDistributor.deviceConsole(console, new EmptyException());
    }
    
    protected void devicePropertyChanged(String propertyName, Serializable propertyValue) {
        
        this.devicePropertyDistributor.propertyChanged(propertyName, propertyValue);
    }
    
    protected void deviceLCDInitialized(int width, int height) {
        
        this.deviceGUIDistributor.lcdInitialized(width, height);
    }
    
    protected void deviceLCDChanged(int darkOffset, byte[] data) {
        
        this.deviceGUIDistributor.lcdChanged(darkOffset, data);
    }
    
    protected void deviceBackLightChanged(float backLightLevel) {
        
        this.deviceGUIDistributor.backLightChanged(backLightLevel);
    }
    
    protected void deviceVibrationChanged(boolean vibationState) {
        
        this.deviceGUIDistributor.vibrationChanged(vibationState);
    }
    
    protected void deviceShowDebugViews(boolean show) {
        
        this.deviceGUIDistributor.showDebugViews(show);
    }
    
    
    void setInstanceID(String id) {
        
        // Stores the id as the phonenumber property through the same queued command that
        // setProperty uses.
        addCallback("deviceSetProperty", new Object[] { "phonenumber", id });
    }
    
    public String getPhoneNumberPrefix() {
        
        // The property getters call their native methods synchronously, bypassing the queue, and
        // return what native code yields.
        return deviceGetStringProperty("phonenumber_prefix");
    }
    
    public String getSdkInstance() {
        
        return deviceGetStringProperty("sdk_instance");
    }
    
    public boolean isDiagnosticsEnabled() {
        
        return deviceGetBooleanProperty("start_diagnostics");
    }
    
    void addPreShutdownHook(Thread hook) {
        
        // The set is created on the first hook; adding the same Thread twice keeps one entry, and
        // only doneWithShutdown starts hooks.
        if (this.preShutdownSet == null) {
            
            this.preShutdownSet = new HashSet();
        }
        this.preShutdownSet.add(hook);
    }
    
    
    void debugViewsShowing(boolean showing) {
        
        addCallback("deviceDebugViewsShowing", new Object[] {
                new Boolean(showing)});
    }
    
    
    /**
     * Natives named in addCallback calls are reached by name through methodMap; the others are
     * called directly from Java.
     */
    private native void deviceInitialize();
    
    private native void devicePowerOn();
    
    private native void deviceShutdown();
    
    private native void deviceShowSettings();
    
    private native void deviceSetProperty(String paramString, Serializable paramSerializable);
    
    private native boolean deviceGetBooleanProperty(String paramString);
    
    private native String deviceGetStringProperty(String paramString);
    
    private native void deviceSetKeyState(int paramInt, boolean paramBoolean);
    
    private native void deviceDebugViewsShowing(boolean paramBoolean);
    
    private native void registerDeviceListener();
    
    private native void unregisterDeviceListener();
    
    private native void registerDeviceLogListener();
    
    private native void unregisterDeviceLogListener();
    
    private native void registerDevicePropertyListener();
    
    private native void unregisterDevicePropertyListener();
    
    private native void registerDeviceGUIListener();
    
    private native void unregisterDeviceGUIListener();
    
    private static final String DEVICE_INITIALIZE = "deviceInitialize";
    
    private static final String DEVICE_POWER_ON = "devicePowerOn";
    
    private static final String DEVICE_SHUTDOWN = "deviceShutdown";
    
    private static final String DONE_WITH_SHUTDOWN = "doneWithShutdown";
    
    private static final String DEVICE_SHOW_SETTINGS = "deviceShowSettings";
    
    private static final String DEVICE_SET_PROPERTY = "deviceSetProperty";
    
    private static final String DEVICE_GET_PROPERTY = "deviceGetProperty";
    
    private static final String DEVICE_SET_KEY_STATE = "deviceSetKeyState";
    
    private static final String PHONENUMBER_PROP = "phonenumber";
    
    private static final String START_DIAGNOSTICS_PROP = "start_diagnostics";
    
    private static final String PHONENUMBER_PREFIX_PROP = "phonenumber_prefix";
    
    private static final String PROPERTY_VALUE_SDK_INSTANCE = "sdk_instance";
    
    private static final String DEVICE_DEBUG_VIEWS_SHOWING = "deviceDebugViewsShowing";
    
    private HashMap methodMap;
    
    private DeviceDistributor deviceDistributor;
    
    private DeviceLogDistributor deviceLogDistributor;
    
    private DeviceGUIDistributor deviceGUIDistributor;
    
    private DevicePropertyDistributor devicePropertyDistributor;
    
    /**
     * Null until the first addPreShutdownHook call; doneWithShutdown checks for null before using
     * it.
     */
    private Set preShutdownSet;
    
    private boolean changingState;
    
    private boolean shutdownPending;
    
    /**
     * 0 at construction; powerOn needs 1, shutdown needs 2, and storing 3 starts the exit path.
     */
    private int currentDeviceState;
}

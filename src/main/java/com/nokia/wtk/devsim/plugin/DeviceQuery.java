package com.nokia.wtk.devsim.plugin;

import com.nokia.wtk.device.DeviceMessageHandler;
import com.nokia.wtk.device.DeviceProperty;
import com.nokia.wtk.emulator.Device;
import com.nokia.wtk.util.RegistryAgent;
import com.nokia.wtk.util.SdkConfig;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/** This class is responsible for managing device instances.
 *
 *
 *  can be used to query the list of valid (still existing) device emulator instances,
 *  invalidate an instance of a device emulator,
 *  and determine if a particular device empulator instance is still valid/running.
 *
 */
public class DeviceQuery
{
    private static final String LOCALHOST = "localhost";
    private static final String BASE_NAME = "device.basename";

    private DeviceMessageHandler      messageHandler   = null;
    private DevicePlugin              plugin;

    public DeviceQuery( DevicePlugin plugin )
    {
        this.plugin = plugin;
    }


    /** returns list of instances that are runnning, using current device name */
    public String[] queryInstances()
    {
        // The configuration must already have had setProperties called, or props is null.
        DeviceConfiguration conf = (DeviceConfiguration) getDevice().getDeviceConfiguration();
        DeviceProperty.Set props = conf.getProperties();

        //assume the property exists.
        DeviceProperty prop = props.getProperty( BASE_NAME );
        // Throws NullPointerException if "device.basename" is not defined; the catches below do
        // not cover that.
        String deviceName = (String)prop.getValue();

        String[] instances = null;

        // Registry failures are reported as an empty array rather than null, so callers can loop
        // without a null check.
        try
        {
            instances = this.queryInstances(deviceName);
        }
        catch( NotBoundException e )
        {
            instances = new String[0];
        }
        catch( RemoteException e )
        {
            instances = new String[0];
        }

        return instances;
    }

    /** returns list of instances that are running, using supplied device name.
     * if it finds something that looks valid, but  it is really not valid,
     * then unregister/unbind that
     */
    public String[] queryInstances( String deviceName )
            throws NotBoundException, RemoteException
    {

        String[] instances = null;

        boolean foundProblemInstance = false;

        // The loop below assumes this returns a non-null array.
        instances = RegistryAgent.lookupInstancesByDevice( LOCALHOST, SdkConfig.getRmiRegistryPort(), deviceName );

        //for each instance, try Naming.lookup it, if there is an exception, unbind it.
        for( int i = 0; i < instances.length; i++ )
        {
            // Each listed instance is probed. Dead ones are unbound so that later queries stop
            // returning them.
            boolean validInstance = this.validateInstanceForAttachment( deviceName, instances[ i ] );

            if( validInstance == false )
            {
                unregisterInstance( deviceName, instances[i] );
                foundProblemInstance = true;
            }

        }

        // The registry is looked up again only when something was unbound, so the returned list
        // excludes the instances removed above.
        if( foundProblemInstance == true )
        {
            //then re-lookup.
            instances = RegistryAgent.lookupInstancesByDevice( LOCALHOST, SdkConfig.getRmiRegistryPort(), deviceName );
        }

        return instances;

    }

    /** returns true if an instance exists under the provided name.  else returns false
     */
    public boolean instanceExists( String instanceName )
    {
        boolean instanceExists = false;
        // Matching is by exact, case-sensitive name against the cleaned-up list.
        String[] instances = this.queryInstances();
        if( instances != null )
        {
            for( int i = 0; i < instances.length; i++ )
            {
                if( instances[i].equals( instanceName ) )
                {
                    instanceExists = true;
                    break;
                }
            }
        }
        return instanceExists;
    }

    /** returns true if the named instance can be looked up in the registry
     * and answers a request for its device state.
     */
    public boolean validateInstanceForAttachment( String deviceName, String instanceName )
    {
        // With port 1099, device "dev" and instance "1", this gives
        // "//localhost:1099/dev:1:RMIDevice".
        String url = "//" + LOCALHOST + ":" + SdkConfig.getRmiRegistryPort() + "/" + deviceName + ":" + instanceName + ":" + "RMIDevice";
        boolean validInstance = true;

        try
        {
            // Any failure here counts as invalid: not bound, unreachable, a wrong type
            // (ClassCastException) or an exception from getDeviceState().
            Device device = (Device)Naming.lookup( url );

            //now do a dummy call to get the device state.  if this
            //fails, an exception is thrown.
            device.getDeviceState();
        }
        catch( Exception e )
        {
            validInstance = false;
        }

        return validInstance;
    }


    /** un registers all matches for the supplied instance name */
    public void unregisterInstance( String deviceName, String instanceName )
    {
        warning( "Invalidating instance: " + instanceName, null );

        // the unbind call is going to require the concatenated name.
        String prefix = "//" + LOCALHOST + ":" + SdkConfig.getRmiRegistryPort() + "/" + deviceName + ":" + instanceName + ":";

        try
        {
            // Registry or URL failures end the sweep quietly, and names already unbound stay
            // unbound.
            String[] namelist = Naming.list( "//localhost:" + SdkConfig.getRmiRegistryPort() + "/" );
            for( int j = 0; j < namelist.length; j++ )
            {
                if( namelist[j].startsWith( prefix ) )
                {
                    try
                    {
                        RegistryAgent.unbind( namelist[ j ] );
                    }
                    catch( NotBoundException e )
                    {
                        // ignore this, and continue on
                    }
                }
            }

        }
        catch( RemoteException e ){ /* ignore, and continue on */ }
        catch( MalformedURLException e ){ /* ignore, and continue on */ }
    }


    // Access to the plugin

    private DevicePlugin getDevice()
    {
        return plugin;
    }


    // Debugging methods

    private void debug( String s, Throwable t )
    {
        DeviceMessageHandler handler = getMessageHandler();
        if( handler != null )
        {
            handler.debug( s, t );
        }
    }


    private void warning( String s, Throwable t )
    {
        DeviceMessageHandler handler = getMessageHandler();
        if( handler != null )
        {
            handler.warning( s, t );
        }
    }


    private void error( String s, Throwable t )
    {
        DeviceMessageHandler handler = getMessageHandler();
        if( handler != null )
        {
            handler.error( s, t );
        }
    }


    private DeviceMessageHandler getMessageHandler()
    {
        if( messageHandler == null )
        {
            messageHandler = (DeviceMessageHandler)
                    ((DeviceServices) getDevice().getDeviceServices() )
                            .getHostService(DeviceMessageHandler.class);
        }
        return messageHandler;
    }



}

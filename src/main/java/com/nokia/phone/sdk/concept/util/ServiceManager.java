/*
 * Keeps named services, each created from a class name, and starts or stops them as a group while
 * itself acting as a Service. Every method that locks uses ServiceManager.class, so all manager
 * instances share one lock. The running flag decides whether a newly registered service is started
 * at once: startService sets it before starting anything, and stopService clears it only when no
 * running service threw while stopping.
 */
package com.nokia.phone.sdk.concept.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Service manager responsible for managing registered service. Allows starting
 * and stopping registered services.
 */
public class ServiceManager implements Service {

    // Registered services
    private Hashtable registeredServices = new Hashtable(10);

    // Running state of services
    private boolean running;

    // ----------------------------------------------------------------------------

    /**
     * Take service into manged services
     * 
     * @param serviceName
     *            scope of service
     * @param className
     *            name of service class
     * @return true , if registration success false, if registration has failed
     */
    public boolean registerService(String serviceName, String className) {
        synchronized (ServiceManager.class) {
            Log.info("ServiceManager: registering service:" + serviceName + " | " + className);
            try {
                // Needs a public no-argument constructor; a missing class, a class that is not a
                // Service, or an exception from startService all reach the catch, return false and
                // register nothing.
                Service service = (Service) Class.forName(className).newInstance();

                if (running) {
                    service.startService();
                }

                // Registering an existing name replaces the old entry without stopping it.
                registeredServices.put(serviceName, service);
                return true;
            } catch (Exception e) {
                Log.warning("ServiceManager.registerService : Registration failed due " + "reason:" + e);
                return false;
            }
        }
    }

    // ----------------------------------------------------------------------------

    /**
     * Take service out of manged services after stopping it
     * 
     * @param serviceName
     *            scope of service
     * @return true , if unregistration success false, if unregistration has failed
     */
    public boolean unregisterService(String serviceName) {
        synchronized (ServiceManager.class) {
            Log.info("ServiceManager: unregister service:" + serviceName);
            try {
                Service service = (Service) registeredServices.get(serviceName);

                if(service == null){
                    return false;
                }
                // stopping before removal
                if(service.isRunning()){
                    // If stopping throws, the catch returns false and the entry stays registered.
                    service.stopService();
                }
                registeredServices.remove(serviceName);
                return true;
            } catch (Exception e) {
                Log.warning("ServiceManager.registerService : Registration failed due " + "reason:" + e);
                return false;
            }
        }
    }

    // ----------------------------------------------------------------------------

    /**
     * Start all registered services
     */

    public void startService() {
        synchronized(ServiceManager.class){
            Log.info("ServiceManager: Starting registered services");
            // Set before the loop, so it stays true even when some services fail to start.
            running = true;
            Enumeration keys = registeredServices.keys();
            if(keys==null) return;
            while (keys.hasMoreElements()) {
                String serviceName = (String) keys.nextElement();
                Service service = (Service) registeredServices.get(serviceName);
            
                // A failure in one service is logged and the loop moves on to the rest.
                try {

                    if (!service.isRunning()) {
                        Log.info("ServiceManager : Starting registered service:" + serviceName);

                        service.startService();
                    }

                } catch (Exception e) {
                    Log.warning(e, "ServiceManager : Error during service start-up:" + service.getClass().getName());
                }
            }
        }
    }

    // ----------------------------------------------------------------------------

    /**
     * Stop all registered services
     */
    public void stopService() {

        // Returns without touching any service while the manager is not marked running, even if
        // some registered service reports itself running.
        if(!running){
            return;
        }

        synchronized (ServiceManager.class) {
            // With three running services where one throws on stop, this becomes false, running
            // stays true and a later call retries whatever still reports running.
            boolean shutdownSuccess = true;
            Log.info("ServiceManager: Stopping registered services");

            Enumeration keys = registeredServices.keys();
            if(keys == null) return;

            while (keys.hasMoreElements()) {
                String serviceName = (String) keys.nextElement();
                Service service = (Service) registeredServices.get(serviceName);
            
                try {
                    if (service.isRunning()) {
                        Log.info("ServiceManager : Stopping registered service:" + serviceName);
                        service.stopService();
                    }

                } catch (Throwable t) {
                    shutdownSuccess = false;
                    if(t instanceof Error) {
                        Log.fatal(this,"stopService","ServiceManager : Error during service start-up:" + service.getClass().getName());
                    } else {
                        Log.warning("ServiceManager : Error during service start-up:" + service.getClass().getName());
                    }
                }
            }

            // stays running if any service failed to stop
            running = !shutdownSuccess;
            if(running){
                Log.fatal(this,"stopService","Service shutdown did not success");
            }
        }

    }

    // ----------------------------------------------------------------------------

    public boolean isRunning() {
        // Taking the shared lock makes the read see the value last written under it.
        synchronized (ServiceManager.class) {
            return running;
        }
    }
}

package javax.microedition.location;

import com.nokia.phone.ri.location.Configuration;
import com.nokia.phone.ri.location.ProviderDelegate;
import com.nokia.phone.ri.location.ProximityNotifier;
import com.nokia.phone.ri.location.SecurityHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides information about the availability of
 * location based services. It is also used to register
 * proximity listeners.
 *
 */

public abstract class LocationProvider {
    
    /**
     * Cache of provider instances keyed by the class name read from the provider list. The same
     * table is handed to ProviderDelegate, so entries added here are visible there as well.
     */
    private static Hashtable storage = new Hashtable();
    private static ProximityNotifier proximityNotifier;
    
    static {
        // Runs once when the class is loaded, so the delegate holds the table before any
        // getInstance call can fill it.
        ProviderDelegate.setProviderStorage(storage);
    }

    /**
     * The state of this <code>LocationProvider</code> is available.
     */
    public static final int AVAILABLE = 0x1;

    /**
     * The state of this <code>LocationProvider</code> is temporarily
     * unavailable. It is acceptable to retry some time later.
     */
    public static final int TEMPORARILY_UNAVAILABLE = 0x2;

    /**
     * The state of this <code>LocationProvider</code> is out of service.
     * <p>
     * If criteria is not set, a LocationProvider that reports
     * {@link #OUT_OF_SERVICE} will never be returned by
     * {@link #getInstance(Criteria)}.
     *
     * @see #getState()
     * @see #getInstance(Criteria)
     */
    public static final int OUT_OF_SERVICE = 0x3;

    /**
     * This constructor is called by the system (internal implementation) to
     * obtain a LocationProvider object.  It should not be called by
     * developers (application).
     */
    protected LocationProvider() {
    }

    /**
     * Return the current state of the <code>LocationProvider</code>
     * object. This method can be
     * used to determine whether it makes sense to call
     * {@link #getLocation(int)} or not. Note that the provider may
     * not be available at every instant, though the state reads
     * {@link #AVAILABLE}.
     * <p>
     * The implementation must return one of the values listed below.
     *
     * @return	The current state of the <code>LocationProvider</code> object.
     * @see #AVAILABLE
     * @see #TEMPORARILY_UNAVAILABLE
     * @see #OUT_OF_SERVICE
     * @see #getInstance(Criteria)
     * @see #getLocation(int)
     * @see LocationListener#providerStateChanged(LocationProvider, int)
     */
    public abstract int getState();
    
    /**
     * Returns a LocationProvider object,  which matches the required
     * Criteria. The providers are read from the configured provider list and
     * their properties are compared with the given <code>Criteria</code>.
     * If there is more than one provider that matches the criteria, the first
     * one in the list that is not out of service is returned.
     * <p>
     * A <code>LocationException</code> will be thrown if no provider
     * matches the criteria and none of the configured providers is
     * available or temporarily unavailable.
     * <p>
     *
     * @param criteria a <code>Criteria</code> provider that specifies
     *        the kind of provider required. If <code>null</code>, the
     *         first LocationProvider in the list will be returned.
     * @return a LocationProvider object matching the required criteria.
     *         Returns <code>null</code> if location based services are not enabled,
     *         or if no provider matches but some provider is still in service.
     * @throws LocationException if the provider list is undefined, or if there
     *         were no usable providers for the criteria.
     *
     * @see javax.microedition.location.Criteria
     * @see javax.microedition.location.LocationException
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        // Configuration is initialized on every call, before the API-enabled check and before the
        // provider list is read.
        Configuration.init();        
        if (!(ProviderDelegate.isApiEnabled())) { 
            return null;
        }        		
        // Inititalization of variables
        String propertyName = "microedition.location.providers";
        // The list is a comma-separated sequence of class names; whitespace around each name is
        // dropped below.
        String providerList = Configuration.getProviders();       
        int numberOfProviders = 0;
        int startPos = 0;
        int oldStartPos = startPos;
        int asciiCommma = 44;
        // The provider list property must be defined
        if (providerList == null) {
            throw new LocationException("Property " + 
                    propertyName + " " + "undefined");
        }
        // Calculation of number of providers
        do{             
            // Counts one entry per comma found after index 0, plus one for the text before the
            // first comma. Example: "a, b,c" has commas at 1 and 4, giving three providers. The
            // search starts at startPos + 1, so a comma at index 0 is not counted.
            startPos = providerList.indexOf(asciiCommma, startPos +1); 
            numberOfProviders++;                     
        }
        while (startPos != -1);
        
        // A trailing comma does not start another entry
        if (providerList.trim().endsWith(",")) {
            // Example: "a,b," finds two commas and counts three, then drops back to two.
            numberOfProviders--;            
        }
        startPos = 0;        
        String[] providerArray = new String[numberOfProviders];  
        String providerName;
        // Insert providers as elements in providerArray       
        if (numberOfProviders != 0) {
            // Only numberOfProviders entries are filled, so text after a trailing comma is never
            // read.
            for(int i = 0; i < numberOfProviders; i++) {
                oldStartPos = startPos;
                startPos = providerList.indexOf(asciiCommma, startPos + 1);    
                
                if (startPos != -1) {              
                    // Every entry after the first begins at the comma that ended the previous one,
                    // and that comma is stripped below. Example: "a, b,c" yields "a", then ", b",
                    // which becomes "b".
                    providerName = providerList.substring(oldStartPos,startPos);
                    providerName = providerName.trim();
                    if ((providerName.startsWith(",")) == false) {
                        providerArray[i] = providerName.trim();                                             
                    }
                    else {
                        providerArray[i] = 
                                providerName.substring(1,providerName.length()).
                                trim();                       
                    }
                }
                else {
                    // The last entry runs to the end of the list, e.g. ",c" from "a, b,c", and
                    // gets the same comma stripping.
                    providerName = providerList.substring(oldStartPos, 
                            providerList.length());
                    if ((providerName.startsWith(",")) == false) {
                        providerArray[i] = providerName.trim();                                             
                    }
                    else {
                        providerArray[i] = 
                                providerName.substring(1,providerName.length()).
                                trim();                       
                    }  
                }
            }  
        } 
        else {
            providerArray[0] = providerList.trim();
        }        
        
        // Compare to providers and check for what provider best matches your criteria
                               
        LocationProvider personalProvider = null;        
        // If criteria is null return first provider in list       
        if (criteria == null) {        
            // With no criteria only the first configured provider is considered. If it is out of
            // service, by its "state" property or by its own getState(), null is returned rather
            // than trying the next one.
            String firstProvider = providerArray[0];
            if ("OUT_OF_SERVICE".equals(Configuration.getProperty(firstProvider, "state"))) {
                return null;
            }
            else {
                personalProvider = findInstance(firstProvider);
                // A class that cannot be made counts as out of service.
                if (personalProvider != null && personalProvider.getState() != OUT_OF_SERVICE) {
                    return personalProvider;  
                } else {
                    personalProvider = null;
                    return personalProvider;
                }
            }           
        }
   
    Vector matchingCriteria = new Vector();
    Vector bestCriteria = new Vector();
    
    for (int i = 0; i < providerArray.length; i++) {          
        // Capabilities of the provider examined in this iteration
        boolean costBoolean = true;
        boolean speedAndCourseBoolean = false; 
        boolean altitudeBoolean = false;
        boolean addressInfoBoolean = false;
        // An absent numeric property stays 0, which passes any positive limit set in the criteria.
        int horizontalAccuracy = 0;
        int verticalAccuracy = 0;
        int powerConsumption = 0;
        int responseTime = 0;    

        String cost = Configuration.getProperty(providerArray[i], "cost");
        String speedToCourse = Configuration.getProperty(providerArray[i], "speedAndCourse");
        String addressInfo = Configuration.getProperty(providerArray[i], "addressInfo");        
        String altitudeInfo = Configuration.getProperty(providerArray[i], "altitude");
        String horizontalAccuracyString = Configuration.getProperty(providerArray[i], "horizontalAccuracy");
        String verticalAccuracyString = Configuration.getProperty(providerArray[i], "verticalAccuracy");
        String powerConsumptionString = Configuration.getProperty(providerArray[i], "powerConsumption");
        String responseTimeString = Configuration.getProperty(providerArray[i], "responseTime");
         
        // cost 
        if (cost != null && "false".equals(cost)) {
            costBoolean = false;
        }            
        // speedAndCourse
        if (speedToCourse != null && "true".equals(speedToCourse)) {
            speedAndCourseBoolean = true;                      
        }
        // addressInfo
        if (addressInfo != null && "true".equals(addressInfo)) {
            addressInfoBoolean = true;          
        }  
        // altitudeInfo
        if (altitudeInfo != null && "true".equals(altitudeInfo)) {
            altitudeBoolean = true;            
        }
        // horizontalAccuracy
        if (horizontalAccuracyString != null) {
            // Unlike powerConsumption, a non-numeric value here is not caught, so the
            // NumberFormatException leaves getInstance.
            horizontalAccuracy = Integer.valueOf(horizontalAccuracyString).intValue();
        }
        // verticalAccuracy
        if (verticalAccuracyString != null) {
            verticalAccuracy = Integer.valueOf(verticalAccuracyString).intValue();
        }        
        // powerConsumption
        // The value is either a number from 1 to 3 or one of the
        // POWER_USAGE_* names, which are mapped to the same numbers
        if (powerConsumptionString != null) {           
            try {    
                powerConsumption = Integer.valueOf(powerConsumptionString).intValue();
                
                // A number outside 1 to 3 is treated like an absent value and becomes 0, which
                // passes any positive preferred power consumption.
                if (powerConsumption > 3 || powerConsumption < 1) {
                    powerConsumption = 0;
                }
            } catch (NumberFormatException nfe) { // If string value catch and make mapping below                 
                if ("POWER_USAGE_LOW".equals(powerConsumptionString)) {
                    powerConsumption = 1;
                } 
                else if ("POWER_USAGE_MEDIUM".equals(powerConsumptionString)) {
                    powerConsumption = 2;
                }
                else if ("POWER_USAGE_HIGH".equals(powerConsumptionString)) {
                    powerConsumption = 3;                    
                }
                else {
                    // An unrecognized name also becomes 0.
                    powerConsumption = 0;
                }
            } catch (Exception e) {
                
            }
        }         
        // responseTime
        if (responseTimeString != null) {
            responseTime = Integer.valueOf(responseTimeString).intValue();
        } 

        // Compare the required criteria with the provider's capabilities
         
        // costCrit
        boolean costCrit = criteria.isAllowedToCost();        
        // Matches when the criteria allow cost or when the provider is free of cost.
        boolean costMatches = costCrit || !costBoolean;
        // speedAndCourseCrit
        boolean speedAndCourseCrit = criteria.isSpeedAndCourseRequired();
        // A required feature must be declared "true" by the provider. A feature that is not
        // required always matches.
        boolean speedAndCourseMatches = !speedAndCourseCrit || speedAndCourseBoolean;
        // addressInfoCrit 
        boolean addressInfoCrit = criteria.isAddressInfoRequired();
        boolean addressInfoMatches = !addressInfoCrit || addressInfoBoolean;
        // altitudeCrit
        boolean altitudeCrit = criteria.isAltitudeRequired();
        boolean altitudeMatches = !altitudeCrit || altitudeBoolean;

        // if criteria fullfilled, put as last element in list
        if (costMatches && speedAndCourseMatches && 
                addressInfoMatches && altitudeMatches) {                        
                // matchingCriteria holds, in list order, the providers that meet the boolean
                // requirements. bestCriteria below is the subset that also meets every numeric
                // limit.
                matchingCriteria.addElement(providerArray[i]); 
            // horizontalAccuracyCrit
            boolean horizontalAccuracyCrit; 
            boolean compareMinimumHorizontalAccuracy = false;
            // A positive limit requires the configured value to be no greater than it, and a limit
            // that is not positive always passes. Example: a limit of 50 accepts a provider
            // configured with 30 or with no value, and rejects one configured with 100.
            if (criteria.getHorizontalAccuracy() > 0) {
                if (criteria.getHorizontalAccuracy() > 0 &&
                        horizontalAccuracy <= criteria.getHorizontalAccuracy()) {
                    compareMinimumHorizontalAccuracy = true;
                }                     
            }
            else { 
                compareMinimumHorizontalAccuracy = true;
            }
            if ((compareMinimumHorizontalAccuracy) || 
                    criteria.getHorizontalAccuracy() == Criteria.NO_REQUIREMENT) {
                horizontalAccuracyCrit = true;
            } else {
                horizontalAccuracyCrit = false;
            }
            // verticalAccuracyCrit 
            boolean verticalAccuracyCrit; 
            boolean compareMinimumVerticalAccuracy = false;
            if (criteria.getVerticalAccuracy() > 0) {
                if (criteria.getVerticalAccuracy() > 0 &&
                        verticalAccuracy <= criteria.getVerticalAccuracy()) {
                    compareMinimumVerticalAccuracy = true;
                }                     
            }
            else { 
                compareMinimumVerticalAccuracy = true;
            }
            if ((compareMinimumVerticalAccuracy) || 
                    criteria.getVerticalAccuracy() == Criteria.NO_REQUIREMENT) {
                verticalAccuracyCrit = true;
            } else {
                verticalAccuracyCrit = false;
            }   
            // powerConsumptionCrit
            boolean powerConsumptionCrit;
            boolean comparePreferredPowerConsumption = false;
            if (criteria.getPreferredPowerConsumption() > 0) {
                if (criteria.getPreferredPowerConsumption() > 0 &&
                        powerConsumption <= criteria.getPreferredPowerConsumption()) {
                    comparePreferredPowerConsumption = true;     
                }
            } 
            else { 
                comparePreferredPowerConsumption = true;
            }
            if ((comparePreferredPowerConsumption) || 
                    criteria.getPreferredPowerConsumption() == Criteria.NO_REQUIREMENT) {
                powerConsumptionCrit = true;
            } else {
                powerConsumptionCrit = false;
            }  
            // responseTimeCrit
             boolean responseTimeCrit;
             boolean comparePreferredResponseTime = false;
             
             if (criteria.getPreferredResponseTime() > 0) {
                if (criteria.getPreferredResponseTime() > 0 &&
                        responseTime <= criteria.getPreferredResponseTime()) {
                    comparePreferredResponseTime = true;     
                }
             }
             else {
                comparePreferredResponseTime = true;   
             }
                          
            if ((comparePreferredResponseTime) || 
                    criteria.getPreferredResponseTime() == Criteria.NO_REQUIREMENT) {
                responseTimeCrit = true;
            } else {
                responseTimeCrit = false;
            } 
            
            if (horizontalAccuracyCrit && verticalAccuracyCrit &&
                    powerConsumptionCrit && responseTimeCrit) {
                // Order in bestCriteria follows the configured list, so earlier providers win when
                // several qualify.
                bestCriteria.addElement(providerArray[i]);       
            }                 
        }  
    }
           
    // No providers matching any criteria
    if (matchingCriteria.isEmpty()) {        
        // When nothing meets the boolean requirements, null is returned if any configured provider
        // is still in service. An exception is thrown only if all of them are out of service.
        // Checking a provider creates and caches its instance as a side effect.
        for (int i = 0; i < providerArray.length; i++) {
            boolean ok = !"OUT_OF_SERVICE".equals(Configuration.getProperty(providerArray[i],"state"));
            if (!ok) {            
                continue;
            }
            LocationProvider p = findInstance(providerArray[i]);
            if (p != null && p.getState() != OUT_OF_SERVICE) {
                p = null;
                return p;
            }
            p = null;
        }
        LocationException letmp = new LocationException("No provider available or temporarily unavailable");
        throw letmp;
    }   
        
    // Same rule when some providers meet the boolean requirements but none meets the numeric
    // limits.
    if (bestCriteria.isEmpty()) {
        for (int i = 0; i < providerArray.length; i++) {            
            boolean ok = !"OUT_OF_SERVICE".equals(Configuration.getProperty(providerArray[i],"state"));
            if (!ok) {        
                continue;
            }
            LocationProvider p = findInstance(providerArray[i]);
            if (p != null && p.getState() != OUT_OF_SERVICE) {
                p = null;
                return p;
            }
            p = null;
        }
        throw new LocationException("No provider available or temporarily unavailable");
    }
        
        // Return the first best matching provider that is not out of service
        for (int i = 0; i < bestCriteria.size(); i++) {             
            // Skip providers configured as out of service
                if ("OUT_OF_SERVICE".equals(Configuration.getProperty((String) bestCriteria.elementAt(i),"state"))) {
                    continue;
                }                                                 
                else {
                    // A provider is skipped if its "state" property says OUT_OF_SERVICE or its
                    // instance reports it. The first remaining one is returned.
                    LocationProvider bestMatching = findInstance((String) bestCriteria.elementAt(i));
                    if (bestMatching != null && bestMatching.getState() != OUT_OF_SERVICE) { 
                        personalProvider = bestMatching;
                        bestMatching = null;
                        return personalProvider;
                    }                        
                }
            }
        // Reached only when every best-matching provider is out of service; this exception carries
        // no message.
        throw new LocationException();
    }
    
    
    
    /**
     * Returns the cached instance for a class name and creates one on first use. A cached instance
     * that reports OUT_OF_SERVICE is replaced by a fresh one, which overwrites its table entry in
     * createProvider.
     */
    private static LocationProvider findInstance(String className) {
        Object provider = storage.get(className);
        
        if (provider == null) {
            return createProvider(className);
        } 
        if (((LocationProvider) provider).getState() == OUT_OF_SERVICE) {
            storage.remove(provider);
            provider = null;
            System.gc();
            return createProvider(className);
        }
        // Only a cached, in-service instance sets the MIDlet state here. A newly created instance
        // is returned without this call.
        ProviderDelegate.setMIDletState(true);
        return (LocationProvider) provider;
    }
    
    /**
     * Loads the named class by reflection. It must extend LocationProvider and be instantiable
     * through an accessible no-argument constructor. If any of this fails, or the name is null,
     * the result is null and nothing is cached. Exceptions thrown by the constructor itself are
     * not caught here.
     */
    private static LocationProvider createProvider(String providerName) {
        if (providerName != null) {            
            try {
                Class providerClass = Class.forName(providerName);
                Class defaultClass = Class.forName("javax.microedition."+
                        "location.LocationProvider");
                
                if (defaultClass.isAssignableFrom(providerClass)) {
                    Object providerInstance = providerClass.newInstance();
                    // Only a successfully created instance is stored, keyed by the same name used
                    // to look it up.
                    storage.put(providerName, providerInstance);
                        return (LocationProvider) providerInstance;                                              
                } else {
                    return null;                    
                }
            } catch (ClassNotFoundException cnfe) {
                return null;
            } catch (InstantiationException ie) {
                return null;
            } catch (IllegalAccessException iae) {
                return null;
            }
        }        
        return null;
    }
  
    /**
     * Ask for a new location in blocking mode.
     * The LocationProvider object can be almost in any state ( <code>AVAILABLE</code>,
     * <code>TEMPORARILY_UNAVAILABLE</code>).  If however, the state is
     * <code>OUT_OF_SERVICE</code>, this methods will throw a LocationException.
     * <p>This method will block until it has a new location or until
     * <code>timeout</code> is expired.
     *
     * @param timeout the maximum time acceptable to retrieve the
     * location. Timeout must be greater than 0 or
     * equal to {@link Criteria#NO_REQUIREMENT}
     * @return the location retrieved in the time requested.
     * @throws LocationException if the location could not be provided in
     * <code>timeout</code> seconds, or if the State of the LocationProvider
     * object is <code>OUT_OF_SERVICE</code>.
     * @throws InterruptedException if the method was unblocked by a call to
     * reset.
     * @see #reset()
     */
    public abstract Location getLocation(int timeout)
    throws LocationException, InterruptedException;

    /**
     * Register a <code>LocationListener</code> that receives periodic
     * location updates. Passing null as the listener removes any
     * previously registered <code>LocationListener</code>.
     *
     * <p>The following call requests location updates every ten seconds.</p>
     * <pre>
     * <code>
     * lp.setLocationListener(listener, 10, -1, -1);
     * </code>
     * </pre>
     *
     * @param listener the listener to be notified periodically.
     * @param interval the interval at which to receive location updates
     *  Interval must be greater than 0 or {@link Criteria#NO_REQUIREMENT}.
     * @param timeout the maximum time acceptable to retrieve the
     * location. Timeout must be greater than 0 or equal to {@link Criteria#NO_REQUIREMENT}.
     * @param maxAge the age of the location fix at which it should be returned.
     * maxAge must be greater than 0 or equal to {@link Criteria#NO_REQUIREMENT}.
     *
     * @throws IllegalArgumentException
     *   <ul>
     *   <li> if one parameter is <code>Interval &lt; 0</code> and <code>Interval != Criteria.NO_REQUIREMENT</code>
     *   <li> or <code>timeout &lt;= 0</code> and <code>timeout != Criteria.NO_REQUIREMENT</code>
     *   <li> or <code>maxAge &lt;= 0</code> and <code>maxAge != Criteria.NO_REQUIREMENT</code>
     *   <li> or <code>maxAge &gt; timeout</code>
     *   </ul>
     */
    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);

    /**
     * Used to unblock the blocking getLocation call.
     */
    public abstract void reset();

    /**
     * This returns the last known location, after the user has granted
     * the location permission.
     *
     * @return the last known location, or null if none exists or it is undefined.
     * @throws SecurityException if interrupted while asking for the permission.
     */
    public static Location getLastKnownLocation() {
        try {
            // Permission is asked for before the last location is read. An interrupted request is
            // reported as a SecurityException, since this method declares no checked exceptions.
            SecurityHandler.checkPermission(31);
        } catch (InterruptedException securityInterruptedException) {
            throw new SecurityException("Interrupted while trying to ask the user permission");
        }
        return ProviderDelegate.getLocation();
    }

    /**
     * Add a new ProximityListener. The listener is registered with the
     * proximity notifier, and a location provider is requested with the
     * default criteria if no provider is currently available.
     *
     * @param listener the proximity listener to add to the set of
     * current listeners.
     * @param coordinates the point of interest around which to call listener.
     * @param proximityRadius the radius in meters around Coordinates to call listener.
     *
     * @throws LocationException if proximity listening is not supported.
     * @throws IllegalArgumentException if proximityRadius is NaN or <=0.
     * @throws NullPointerException if coordinates is <code>null</code>.
     * @throws SecurityException if interrupted while asking for the permission.
     */
    public static void addProximityListener(ProximityListener listener, Coordinates coordinates, float proximityRadius)
    throws LocationException {
        // Check that proximity listening is supported
        Configuration.init();
        if (!(Configuration.isProximitySupported())) {
            // Support is checked before the permission request, so an unsupported device never
            // prompts the user.
            throw new LocationException("Proximity listening is not supported!");
        }
        try {
            SecurityHandler.checkPermission(33);
        } catch (InterruptedException securityInterruptedException) {
            throw new SecurityException("Interrupted while trying to ask the user permission");
        }
        // NaN needs its own test: every comparison with NaN is false, so !(NaN <= 0) alone would
        // accept it. These checks come after the permission request, so a bad argument still
        // prompts first.
        boolean ok = !Float.isNaN(proximityRadius) && 
                !(proximityRadius <= 0);
        if (!ok) {
            throw new IllegalArgumentException();
        }
        if (coordinates == null) {
            throw new NullPointerException();
        }

        // A notifier that is no longer alive is replaced rather than reused, so the new listener
        // is handed to a live one.
        if (proximityNotifier == null 
                || !proximityNotifier.isAlive()) {
            proximityNotifier = new ProximityNotifier();
        }
        // The listener is registered before any provider is requested. It stays registered even if
        // no provider can be obtained.
        proximityNotifier.addListener(listener, coordinates, proximityRadius);
        try {
            // With an empty cache a provider is requested with default criteria. Otherwise one is
            // requested only if some cached provider is available or temporarily unavailable, and
            // if every cached provider is out of service nothing is requested. The returned
            // provider is discarded; requesting it leaves it cached in storage.
            if (storage != null) {
                Enumeration e = storage.elements();
                if (!e.hasMoreElements()) {
                    getInstance(null);
                }
                else {      
                    LocationProvider lp;
                    while (e.hasMoreElements()) {
                        lp = null;
                        lp = (LocationProvider) e.nextElement();
                        if (lp == null) {
                        } else {
                            int state = lp.getState();
                            if (state == AVAILABLE ||
                                    state == TEMPORARILY_UNAVAILABLE) { 
                                getInstance(null);
                                break;
                            }
                    }
                }
                    e = null;
                    lp = null;
                }
            }
            else {
                getInstance(null);                
            }            
        } catch (LocationException o) {
            // A failure to obtain a provider is ignored, and the listener keeps its registration.
            o = null;
        }
        
    }

    /**
     * Remove a ProximityListener. If the listener is not
     * registered, then this method will have no effect.
     *
     * @param listener the proximity listener to remove from the set of current
     * listeners.
     */
    public static void removeProximityListener(ProximityListener listener) {
        // A null listener is ignored, as is any call made before a notifier has been created.
        if (listener == null) { 
            return;
        } else if (proximityNotifier != null) { 
            proximityNotifier.removeListener(listener);
        }  
    }
}

/*
 * Holds state shared between the location providers and the code that drives them: one Orientation
 * and one Location, a Hashtable of providers, an API-enabled flag and an emulated provider state.
 * The broadcast methods walk the table's values and forward each call to every
 * GpsLocationProvider, skipping other entries. Until setProviderStorage supplies a table, the
 * broadcasts do nothing and getProvidersByState returns null.
 */
package com.nokia.phone.ri.location;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.Orientation;

public class ProviderDelegate {
  private static Orientation orientation = null;
  private static Location location = null;
  private static Hashtable storage = null;
  private static boolean apiEnabled = true;
  /**
   * Emulated state passed to providers by setProviderState; 0 until set.
   */
  private static int providerState = 0; 
  
  /**
   * Private so the class is used only through its static methods.
   */
  private ProviderDelegate() {
    
  }

  public static synchronized void setOrientation(Orientation newOrientation) {
    orientation = newOrientation;
  }
  
  public static synchronized Orientation getOrientation() {
    return orientation;
  }

  public static synchronized void setLocation(Location newLocation) {
    location = newLocation;
  }

  public static synchronized Location getLocation() {
    return location;
  }
  
  public static synchronized void setProviderStorage(Hashtable providerStorage) {
	  storage = providerStorage;
  }
  
  /**
   * Returns null when no table is set or nothing matches, never an empty array. Matches are
   * gathered in a 20-slot buffer and copied into an array trimmed to the match count.
   */
  public static LocationProvider[] getProvidersByState(int state) {
    LocationProvider [] providers = new LocationProvider[20];
    int index=0;

    if (storage != null) {
      Enumeration enu = storage.elements();

      while ( enu.hasMoreElements() ) {
    	  Object i;
    	  try {
    		  i = enu.nextElement();
    		  LocationProvider lp = (LocationProvider)i;
           
    		  // a state of 0 matches every provider
    		  if (state == 0 || lp.getState() == state) {
    			  providers[index] = lp;
    			  index++;
    		  }
    	  } catch (ClassCastException cce) {
    		  // not a provider, skipped
    	  } catch (NullPointerException npe) {
    		  
    	  }
      }
    } else {
      return null;
    }
    
    
    if (index > 0) {
    	int arraysize = index <= providers.length ? index : providers.length;
    	LocationProvider []result = new LocationProvider[arraysize];
    	
    	for (int i=0; i < arraysize; i++) {
    		result[i] = providers[i];
    	}
        return result;
    }
    else return null;
  }
  
  /**
   * The flag is stored before forwarding, so isApiEnabled reflects it even when no table is set.
   */
  public static void setApiEnabled(boolean enabled) {
    apiEnabled = enabled;
    
    if (storage != null) {
      Enumeration enu = storage.elements();
      int i = 0;
      
      while (enu.hasMoreElements()) {
        Object someLP = enu.nextElement();
        
        if (someLP instanceof GpsLocationProvider) {
          ((GpsLocationProvider)someLP).setApiEnabled(apiEnabled);
        }
      }
    }
  }

  /**
   * Every GpsLocationProvider receives the same providerNum and data; this loop does no filtering
   * by number.
   */
  public static void dataChanged(int providerNum, String data) {
    if (storage != null) {
      Enumeration enu = storage.elements();
      int i = 0;
      
      while (enu.hasMoreElements()) {
        Object someLP = enu.nextElement();
        
        if (someLP instanceof GpsLocationProvider) {
          ((GpsLocationProvider)someLP).dataChanged(providerNum, data);
        }
      }
    }
  }

  /**
   * true starts and false stops each GpsLocationProvider in turn.
   */
  public static void setMIDletState(boolean isActive) {
    if (storage != null) {
      Enumeration enu = storage.elements();
      int i = 0;
      
      while (enu.hasMoreElements()) {
        Object someLP = enu.nextElement();
        
        if (someLP instanceof GpsLocationProvider) {
          GpsLocationProvider gpslp = (GpsLocationProvider)someLP;
          
          if (isActive) {
            gpslp.startProvider();
          } else {
            gpslp.stopProvider();
          }
        }
      }
    }
  }
  
  public static boolean isApiEnabled() {
    return apiEnabled;
  }

  public static int getProviderState() {
    return providerState;
  }
  
  /**
   * The value is stored first and read back by getProviderState, then applied to each
   * GpsLocationProvider through setEmulatedState.
   */
  public static void setProviderState(int state) {
    providerState = state;

    if (storage != null) {
      Enumeration enu = storage.elements();
      int i = 0;
      
      while (enu.hasMoreElements()) {
        Object someLP = enu.nextElement();
        
        if (someLP instanceof GpsLocationProvider) {
          ((GpsLocationProvider)someLP).setEmulatedState(state);
        }
      }
    }
  }
}

/*
 * Keeps, for each proximity listener, a set of target coordinates, each paired with a radius, and
 * tells the listener once when a location comes within a target's radius, after which that target
 * is dropped. addListener stores the pair and starts a polling thread on first use. Once a second
 * the thread reads the provider's last known location, passes each new Location object to
 * locationUpdated, and checks provider availability so listeners hear when monitoring turns on or
 * off. When removals leave no targets, stopThread is set, the loop ends, and the thread clears and
 * nulls the storage.
 */
package com.nokia.phone.ri.location;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.ProximityListener;
import javax.microedition.location.QualifiedCoordinates;

/**
 * The class ProximityNotifier keeps track of ProximityListeners and notifies
 * them if approaching Coordinates
 * It runs in its own thread
 */
public class ProximityNotifier implements Runnable {
    // put Hashtable for Listeners
    private KeyValueNumberHashTable listenerStorage;
    /**
     * Reassigned by each locationUpdated call to walk the listener keys; nothing else reads it.
     */
    private Enumeration listenerEnumeration;
    LocationProvider locationProvider;
    private Thread notifierThread;
    /**
     * threadStarted is reset only when storage is recreated after the thread has nulled it, so at
     * most one polling thread is started per storage instance.
     */
    private boolean threadStarted = false;
    private boolean stopThread = false;
    /**
     * Last availability reported to listeners, so monitoringStateChanged fires only when it
     * changes.
     */
    private boolean monitoringActive = false;

    /**
     * Maps each listener to an item holding two parallel vectors, coordinates and their radii at
     * the same index; get is overridden to return the coordinate vector, while getItem returns the
     * raw item.
     */
    private static class KeyValueNumberHashTable extends Hashtable
    {
        /**
         * Needed because KeyValueNumberHashItem is an inner class of ProximityNotifier, so
         * creating one needs an enclosing instance.
         */
        private final ProximityNotifier notifier;

        private KeyValueNumberHashTable(ProximityNotifier notifier)
        {
            this.notifier = notifier;
        }

        /**
         * Looks up the coordinate's index in the value vector and reads the radius at that same
         * index of the number vector.
         */
        public float getNumber(Object key, Object value)
        {
            KeyValueNumberHashItem item = (KeyValueNumberHashItem) super.get(key);
            int index = item.getValueVec().indexOf(value);
            return ((Float)item.getNumberVec().elementAt(index)).floatValue();
        }

        /**
         * Callers get the listener's coordinate vector, or null for an unknown listener.
         */
        public Object get(Object key)
        {
            KeyValueNumberHashItem item = (KeyValueNumberHashItem) super.get(key);
            if (item == null)
            {
                return null;
            }
            else
            {
                return item.getValueVec();
            }
        }

        public Object getItem(Object key)
        {
            return super.get(key);
        }

        /**
         * A coordinate already held for this listener (by equals) is ignored and keeps its first
         * radius: put(L, c, 50) then put(L, c, 80) leaves 50. Always returns null.
         */
        public Object put(Object key, Object value, float radius)
        {
            KeyValueNumberHashItem item = (KeyValueNumberHashItem) getItem(key);
            if(item != null)
            {
                item.addValue(value, radius);
            }
            else
            {
                item = notifier.new KeyValueNumberHashItem(key);
                item.addValue(value, radius);
                // Two-argument Hashtable.put stores the new item under the listener.
                put(key, item);
            }
            return null;
        }

        /**
         * Removing a listener's last target also removes the listener key, so isEmpty means no
         * targets at all.
         */
        public void removeCoordinates(Object key, Object coordinates)
        {
            KeyValueNumberHashItem item = (KeyValueNumberHashItem) getItem(key);
            if(item != null)
            {
                item.removeValue(coordinates);
                if(item.getValueVec().size() == 0)
                {
                    remove(key);
                }
            }
        }

        /**
         * Each item's vectors are emptied before the entries go, so a coordinate vector obtained
         * earlier through get also becomes empty.
         */
        public void clear()
        {
            for (final Enumeration i = elements(); i.hasMoreElements();)
            {
                KeyValueNumberHashItem item = (KeyValueNumberHashItem) i.nextElement();
                item.getValueVec().removeAllElements();
                item.getNumberVec().removeAllElements();
            }
            super.clear();
        }
    }

    /**
     * Index i of valueVec always pairs with index i of numberVec; addValue and removeValue change
     * both vectors together.
     */
    private class KeyValueNumberHashItem
    {
        Object key;
        Vector valueVec = new Vector();
        Vector numberVec = new Vector();

        public KeyValueNumberHashItem(Object key)
        {
            this.key = key;
        }

        public void addValue(Object value, float radius)
        {
            if (!valueVec.contains(value))
            {
                valueVec.addElement(value);
                // The radius is boxed because Vector holds objects only.
                numberVec.addElement(new Float(radius));
            }
        }

        public void removeValue(Object value)
        {
            int index = valueVec.indexOf(value);
            valueVec.removeElementAt(index);
            numberVec.removeElementAt(index);
        }

        public Vector getValueVec()
        {
            return valueVec;
        }

        public Object getKey()
        {
            return key;
        }

        public Vector getNumberVec()
        {
            return numberVec;
        }
    }

    /**
     * Storage is ready, but no thread runs until the first addListener.
     */
    public ProximityNotifier(){
        listenerStorage = new KeyValueNumberHashTable(this);
        this.listenerEnumeration = null;
    }

    /**
     * @param listener
     * @param coords areas around this coordinates are being monitored
     * @param radius meters from coordinates
     */
    public void addListener(ProximityListener listener, Coordinates coords, float radius){
        // Storage is null only after a polling thread has finished, so fresh storage and reset
        // flags let a new thread start.
        if (listenerStorage == null){
            listenerStorage = new KeyValueNumberHashTable(this);
            threadStarted = false;
            stopThread = false;
        }
        listenerStorage.put(listener, coords, radius);
        // A new thread is started once the previous one has ended and released the storage; while
        // stopThread is set and the storage is still held, adds store the listener but no thread runs.
        if (!threadStarted && !stopThread){
            threadStarted = true;
            notifierThread = new Thread(this);
            notifierThread.start();
        }

    }

    public void removeListener(ProximityListener listener){
        if (listenerStorage == null){
            stopThread = true;
        }else {
            // Drops the listener with all its targets; an empty table sets stopThread, so the loop
            // ends within about a second.
            listenerStorage.remove(listener);
            if (listenerStorage == null || listenerStorage.isEmpty()) stopThread = true;
        }
    }

    public void removeListener(ProximityListener listener, Coordinates coords){
        if (listenerStorage == null){
            stopThread = true;
        }else {
            // Drops only the one target; the listener stays while it has others.
            listenerStorage.removeCoordinates(listener, coords);
            if (listenerStorage == null || listenerStorage.isEmpty()) stopThread = true;
        }
    }

    /**
     * Takes the monitor only through locationUpdated and the final cleanup, so locationUpdated from
     * other threads is not held up by the loop.
     */
    public void run(){
        // Availability is reported and the last known location delivered at once, before the first
        // one-second wait.
        monitoringStateUpdated();
        Location loc = LocationProvider.getLastKnownLocation();
        if(loc != null)
        {
            locationUpdated(loc);
        }
        while(!stopThread){
            try{
                // An interrupt only shortens the wait.
                Thread.sleep(1000);
            }catch (InterruptedException ioe){}
            monitoringStateUpdated();
            Location temp = LocationProvider.getLastKnownLocation();
            // Compared by reference, so the same Location object returned again is not delivered
            // twice.
            if(temp != null && temp != loc)
            {
                loc = temp;
                locationUpdated(loc);
            }
        }
        // After this the storage is null, so removeListener only sets stopThread and a later
        // addListener creates new storage and starts a new thread.
        synchronized (this){
            listenerStorage.clear();
            listenerStorage = null;
            notifierThread = null;
        }
    }

    /**
     * Reflects only stopThread, so it is true before any thread has started as well as while one
     * runs.
     */
    public boolean isAlive(){
        if (stopThread) return false;
        else return true;
    }

    public synchronized void locationUpdated(Location location){
        // Invalid locations are skipped without touching listeners or storage.
        if(!location.isValid())
            return;
        QualifiedCoordinates coords;
        coords = location.getQualifiedCoordinates();

        if (listenerStorage == null || listenerStorage.isEmpty())
            return;
        listenerEnumeration = listenerStorage.keys();
        // Matches are gathered and removed after the walk, so the table and vectors are not
        // changed while being enumerated.
        Vector delListeners = new Vector();
        Vector delCoordinates = new Vector();
        while(listenerEnumeration.hasMoreElements()){
            ProximityListener listener = (ProximityListener)listenerEnumeration.nextElement();
            Vector coordinates = (Vector)listenerStorage.get(listener);
            for(int i = 0; i < coordinates.size(); i++)
            {
                Coordinates currentCoordinates = (Coordinates)coordinates.elementAt(i);
                float radius = listenerStorage.getNumber(listener, currentCoordinates);
                float sup = currentCoordinates.distance(coords);
                // The horizontal accuracy is subtracted from the distance, so a fix that may lie
                // inside the radius counts: target 120 m away, accuracy 30 m, radius 100 gives 90
                // <= 100 and fires; NaN accuracy counts as 0.
                float sub = coords.getHorizontalAccuracy();
                if (Float.isNaN(sub)) sub = 0f;
                if( (sup - sub) <= radius)
                {
                    delListeners.addElement(listener);
                    delCoordinates.addElement(currentCoordinates);
                    // Called while this object's monitor is held.
                    listener.proximityEvent(currentCoordinates, location);
                }
            }
        }
        for(int i = 0; i < delListeners.size(); i++)
        {
            // This removal can empty the table and set stopThread, ending the polling thread.
            removeListener((ProximityListener)delListeners.elementAt(i), (Coordinates)delCoordinates.elementAt(i));
        }
    }

    /**
     * Available means a non-null result from ProviderDelegate.getProvidersByState for AVAILABLE;
     * listeners are told only on a change in that.
     */
    private void monitoringStateUpdated(){
        LocationProvider[] prov = ProviderDelegate.getProvidersByState(LocationProvider.AVAILABLE);
        if (!monitoringActive && prov != null){
            monitoringActive = true;
            // Walks a fresh enumeration of the keys, so every registered listener is told.
            for (Enumeration e = listenerStorage.keys(); e.hasMoreElements();){
                ProximityListener listener = (ProximityListener)e.nextElement();
                listener.monitoringStateChanged(monitoringActive);
            }
        }
        else if (monitoringActive && prov == null){
            monitoringActive = false;
            for (Enumeration e = listenerStorage.keys(); e.hasMoreElements();){
                ProximityListener listener = (ProximityListener)e.nextElement();
                listener.monitoringStateChanged(monitoringActive);
            }
        }
    }
}

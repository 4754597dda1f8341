/*
 * Keeps values behind WeakReference objects in a Hashtable, so the garbage collector can reclaim a
 * cached value once nothing else refers to it. The entry stays in the table after that: get then
 * returns null, while containsKey and size still count it. Storing a null value removes the key,
 * and put, remove and containsKey ignore null keys.
 */
package com.nokia.maps.impl.utils;

import com.nokia.maps.core.WeakReferenceCache;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Cache holding its values through weak references.
 */
public final class WeakReferenceCacheImpl extends WeakReferenceCache {
    /**
     * The underlying container
     */
    private final Hashtable imageHash;

    /**
    * Constructor
    */
    public WeakReferenceCacheImpl() {
        super();
        imageHash = new Hashtable();
    }

    /* (non-Javadoc)
     * @see com.nokia.maps.core.WeakReferenceCache#get(java.lang.Object)
     */
    public Object get(Object key) {
        WeakReference reference = (WeakReference) imageHash.get(key);
        // A null result can mean either no entry or a reclaimed value; callers cannot tell the two
        // apart.
        return reference != null ? reference.get() : null;
    }

    /* (non-Javadoc)
     * @see com.nokia.maps.core.WeakReferenceCache#put(java.lang.Object, java.lang.Object)
     */
    public void put(Object key, Object value) {
        synchronized (imageHash) {
            // Returning early keeps null keys out, since Hashtable.put throws on a null key.
            if (key == null) {
                return;
            } else if (value == null) {
                // Remove
                imageHash.remove(key);
            } else {
                // Replace
                imageHash.put(key, new WeakReference(value));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.nokia.maps.core.WeakReferenceCache#remove(java.lang.Object)
     */
    public void remove(Object key) {
        if (key != null) {
            imageHash.remove(key);
        }
    }

    /* (non-Javadoc)
     * @see com.nokia.maps.core.WeakReferenceCache#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key) {
        // This is true even after the referent has been reclaimed, so a following get may still
        // return null.
        return key != null ? imageHash.containsKey(key) : false;
    }

    /**
     * @return the number of entries
     */
    public int size() {
        return imageHash.size();
    }

    /**
     * Removes all entries.
     */
    public void clear() {
        imageHash.clear();
    }
}

/*
 * Keeps the list of known remote hosts, with at most one record per device address. addHost,
 * removeDisconnected and getKnownHostsArray lock the database itself. The two finders hold the
 * lock only long enough to clone the Vector, then search the copy, so a host added or removed
 * during a search does not disturb it. Matching uses HCIHostInfo.matchesBD_ADDR and
 * hasConnectionHandle and returns the first hit, or null.
 */
package com.nokia.phone.sdk.concept.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

public class NetworkDB {
    private Vector hosts = new Vector(10);

    public int getHostCount() {
        return hosts.size();
    }

    /**
     * Returns false and keeps the existing record when that address is already present; the check
     * and the add run under one lock, so two threads cannot both add the same address.
     */
    public synchronized boolean addHost(HCIHostInfo hostInfo) {
        if (findHostInfo(hostInfo.getBD_ADDR()) != null) {
            return false;
        }
        hosts.addElement(hostInfo);
        return true;
    }

    public synchronized void removeDisconnected() {
        // Walking a clone lets removeElement shrink the live Vector without shifting the indices
        // being walked.
        Vector v = (Vector) hosts.clone();

        boolean flag3 = HCIHostInfo.debugFlag != 0;
        for (int i = 0; flag3 || i < v.size(); i++) {
            flag3 = false;

            HCIHostInfo e = (HCIHostInfo) v.elementAt(i);
            if (e.getConnection() == null) {
                hosts.removeElement(e);
            }
        }
    }

    public HCIHostInfo findHostInfo(byte[] bdAddr) {
        Vector h = null;

        synchronized (this) {
            h = (Vector) hosts.clone();
        }

        boolean flag3 = HCIHostInfo.debugFlag != 0;
        for (int i = 0; flag3 || i < h.size(); i++) {
            flag3 = false;

            HCIHostInfo e = (HCIHostInfo) h.elementAt(i);
            if (e.matchesBD_ADDR(bdAddr)) {
                return e;
            }

        }

        return null;
    }

    public HCIHostInfo findHostInfoByHandle(int connectionHandle) {
        Vector h = null;

        synchronized (this) {
            h = (Vector) hosts.clone();
        }

        HCIHostInfo e = null;
        boolean flag3 = HCIHostInfo.debugFlag != 0;
        for (int i = 0; flag3 || i < h.size(); i++) {
            flag3 = false;

            e = (HCIHostInfo) h.elementAt(i);
            if (e.hasConnectionHandle(connectionHandle)) {
                return e;
            }
        }

        return null;
    }

    /**
     * Enumerates the live Vector with no lock held, unlike the copy returned by
     * getKnownHostsArray.
     */
    public Enumeration getHostEnumeration() {
        return hosts.elements();
    }

    public synchronized HCIHostInfo[] getKnownHostsArray() {
        HCIHostInfo[] list = new HCIHostInfo[hosts.size()];

        hosts.copyInto(list);

        return list;
    }
}

/*
 * Remote interface for paging a server-side sequence: ask how many elements remain, then fetch a
 * batch of a requested size.
 */
package com.nokia.wtk.data;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

public interface RemoteIterator extends Remote {

  public int getNumberOfRemainingElements() throws RemoteException;

  public Collection getNext(int howMany) throws RemoteException;

}

/*
 * Lets a client walk a locally held collection and then keep pulling further elements from a
 * server over RMI. The iterator first drains the local collection; once it is empty, hasNext asks
 * the server how many remain, and next fetches a batch, appends it to the local collection and
 * walks that batch. Zero remaining or a RemoteException marks the iterator exhausted for good.
 */
package com.nokia.wtk.data;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

public class RemoteSet implements Serializable {

  public RemoteSet(Collection clientCopyOfData, RemoteIterator remoteServerIterator, int refetchThreshhold) {
    data = clientCopyOfData;
    remoteIterator = remoteServerIterator;
    threshhold = refetchThreshhold;
  }

  private class RemoteSetIterator implements Iterator {
    private Iterator iterator;
    private boolean exhausted;

    public RemoteSetIterator() {
      this.exhausted = false;
      iterator = data.iterator();
      // With no server iterator only the local collection is walked.
      if (remoteIterator == null) exhausted = true;
    }


    public boolean hasNext() {
      if (iterator.hasNext()) return true;
      if (exhausted) return false;
      // check the server
      try {
        if (remoteIterator.getNumberOfRemainingElements() != 0)
          return true;
        else {
          exhausted = true;
          return false;
        }
      } catch (RemoteException e) {
        exhausted = true;
        return false;
      }
    }

    public Object next() {
      if (!iterator.hasNext() && !exhausted) {
        try {
          // At least threshhold elements are requested even when fewer remain: 3 remaining with
          // threshhold 10 asks for 10, and only when both are 0 does iteration stop.
          int numberToAcquire = Math.max(remoteIterator.getNumberOfRemainingElements(), threshhold);
          if (numberToAcquire == 0) {
            exhausted = true;
          } else {
            Collection moreData = remoteIterator.getNext(numberToAcquire);
            // New elements are kept in the local copy and walked from the fetched batch; a
            // RemoteException is swallowed and next then behaves as at the end.
            data.addAll(moreData);
            iterator = moreData.iterator();
          }
        } catch (RemoteException e) {}
      }
      // With nothing local left and no batch fetched, this calls next on the drained iterator.
      return iterator.next();
    }

    public void remove() { throw new UnsupportedOperationException(); }
  }

  public Iterator iterator() {
    return new RemoteSetIterator();
  }

  private Collection data;
  private RemoteIterator remoteIterator;
  private int threshhold;
}

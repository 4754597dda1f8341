package com.nokia.wtk.util;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * All instances share one static queue and one daemon thread. Callbacks from every subclass are
 * delivered in FIFO order, one at a time.
 */
public abstract class CallbackDistributor {
  /**
   * callWhenComplete only moves from REQUESTED to PENDING when a callback is queued after the
   * request. With no later callback, the completion method never runs.
   */
  private static final int UNSET = 0;
  private static final int REQUESTED = 1;
  private static final int PENDING = 2;

  private static LinkedList callbackQueue = new LinkedList();
  private static int callWhenComplete = UNSET;
  private static Object callObj = null;
  private static Method callMethod = null;

  private Vector listeners = new Vector();

  static {
    // The delivery thread starts once, when the class is first initialized.
    Thread thread = new MessageThread();
    thread.start();
  }

  public CallbackDistributor() {
  }

  /**
   *  add a listener to the listener list.
   */
  public void addListener(Object o) {
    listeners.addElement(o);
  }

  /**
   * remove a listener from the listener list.
   */
  public boolean removeListener(Object o) {
    return listeners.removeElement(o);
  }

  /**
   * get an iterator for the listener list.
   */
  public Iterator listeners() {
    return listeners.iterator();
  }

  /** get the number of listeners in the listener list. */
  public int numberOfListeners() {
    return listeners.size();
  }

  /**
   * Once the callbacks queued after this request have been delivered
   * and the queue is empty, invoke the specified Method on the
   * specified object.
   *
   * The Method is invoked from the message thread while it holds the
   * queue and class locks.
   */
  public static synchronized void callWhenComplete(Object o, Method m) {
    // A new request replaces any earlier one that has not fired yet.
    callWhenComplete = REQUESTED;
    callObj = o;
    callMethod = m;
  }

  //-------------------------------------------------------------
  // utility methods
  //-------------------------------------------------------------

  /**
   * map a method name to a method object.
   *
   * @param method the name of the method.
   * @return the method object.
   */
  protected abstract Method methodForName(String method);

  //-------------------------------------------------------------
  // private methods
  //-------------------------------------------------------------

  /** Add a callback to the queue. */
  protected void addCallback(String method, Object[] args) {
     // The lock order is queue first, then class, the same as getNextCallbackFromQueue, so the two
     // never deadlock.
     synchronized (CallbackDistributor.callbackQueue) {
        synchronized (CallbackDistributor.class) {
            if (callWhenComplete == REQUESTED) {
                callWhenComplete = PENDING;
            }
        }
        // A copy of the listener list is taken at enqueue time, so listeners added or removed
        // later do not affect this callback.
        callbackQueue.add(new CallbackDescription(this,
            ((List)listeners.clone()).iterator(), method, args));
        callbackQueue.notifyAll();
     }
  }

  /**
   * get next callback from the queue.
   */
  private static CallbackDescription getNextCallbackFromQueue() {
    synchronized (CallbackDistributor.callbackQueue) {
        while ((CallbackDistributor.callbackQueue.size() == 0)){
            synchronized(CallbackDistributor.class) {
                // This fires only once the queue has drained. invoke passes no arguments, so
                // callMethod must take none. Its exceptions are swallowed, and the state is
                // cleared in finally so it fires only once.
                if (callWhenComplete == PENDING) {
                    try {
                        callMethod.invoke(callObj);
                    } catch (Exception e) {
                    } finally {
                        callWhenComplete = UNSET;
                        callObj = null;
                        callMethod = null;
                    }
                }
            }
            try {
                // The loop re-checks after waking because the queue may still be empty.
                CallbackDistributor.callbackQueue.wait();
            } catch (Exception e) {
                System.err.println("Exception in getNextCallbackFromQueue: " + e);
                e.printStackTrace();
            }
        }
        return (CallbackDescription) CallbackDistributor.callbackQueue.remove(0);
    }
  }

  /** send the next callback to each listener. */
  private static void sendNextCallback() {
    try {
        CallbackDescription desc = getNextCallbackFromQueue();

        Iterator listeners = desc.getListeners();

        Method method = desc.getCallbackDistributor().methodForName(desc.getMethodName());
        // A name that maps to no Method drops the whole callback.
        if (method != null) {
            while (listeners.hasNext()) {
                // Each listener has its own try, so one failing listener does not stop delivery to
                // the rest.
                try {
                    method.invoke(listeners.next(), desc.getArguments());
                } catch (Exception e) {
                    System.err.println("Exception in sendNextCallback: " + e);
                    System.err.println("Method was: " + method.getName());
                }
            }
        }
    } catch (Exception e) {
        System.err.println("Exception 2 in sendNextCallback: " + e);
    }
  }

  //-------------------------------------------------------------
  // private classes
  //-------------------------------------------------------------

  private static class MessageThread extends Thread {
    private static final String CALLBACK_DISTRIBUTOR_MESSAGE_THREAD = "CallbackDistributor MessageThread";

    public MessageThread() {
      super(CALLBACK_DISTRIBUTOR_MESSAGE_THREAD);
      setPriority(MIN_PRIORITY);
      // Daemon, so the endless loop does not keep the JVM alive.
      setDaemon(true);
    }

    public void run() {
      while (true) {
        sendNextCallback();
      }
    }
  }

  private class CallbackDescription {
    private CallbackDistributor distributor;
    private Iterator listeners;
    private String methodName;
    private Object[] arguments;

    public CallbackDescription(
      CallbackDistributor distributor, Iterator listeners,
      String methodName, Object[] arguments
    ) {
      this.distributor = distributor;
      this.listeners = listeners;
      this.methodName = methodName;
      this.arguments = arguments;
    }

    public CallbackDistributor getCallbackDistributor() {
      return distributor;
    }

    public Iterator getListeners() {
      return listeners;
    }

    public String getMethodName() {
      return methodName;
    }

    public Object[] getArguments() {
      return arguments;
    }
  }
}

package com.nokia.wtk.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;

/**
 * The base implementation class for all RMIListeners.
 * Incoming calls are queued and delivered to the device listener
 * one at a time on a single low priority daemon thread.
 */ 
public abstract class RMIListener extends UnicastRemoteObject {
    /**
     * This queue is static, so calls to every RMIListener subclass are delivered in order on one
     * thread.
     */
    private static LinkedList callbackQueue = new LinkedList();
    /**
     * The listener is captured when a call is queued, so setListener affects only calls queued
     * after it.
     */
    private Object deviceListener;

    static {
        Thread thread = new MessageThread();
        thread.start();
    }

    public RMIListener()
        throws RemoteException {
        super();
    }

    public void setListener(Object plugListener) {
        deviceListener = plugListener;
    }

    //-------------------------------------------------------------
    // utility methods
    //-------------------------------------------------------------

    /**
     * Map a method name to a method object.
     *
     * @param method the name of the method.
     * @return the method object.
     */
    protected abstract Method methodForName(String method);

    /**
     * Invokes a method that is not public on the listener,
     * for implementations that can access it.
     */

    protected abstract void invokeMethod(Method m, Object callbackImpl,
        Object[] methodArgs);

    //-------------------------------------------------------------
    // private methods
    //-------------------------------------------------------------

    /** Add a callback to the queue. */
    protected void addCallback(String method, Object[] args) {
        // This returns as soon as the call is queued, so the remote caller never waits for the
        // device listener.
        synchronized (RMIListener.callbackQueue) {
            RMIListener.callbackQueue.add(new CallbackDescription(this,
                    deviceListener, method, args));
            RMIListener.callbackQueue.notifyAll();
        }
    }

    /** get next callback from the queue. */
    private static CallbackDescription getNextCallbackFromQueue() {
        synchronized (RMIListener.callbackQueue) {
            // The loop re-checks the queue after waking. Interrupts are ignored.
            while ((RMIListener.callbackQueue.size() == 0)) {
                try {
                    RMIListener.callbackQueue.wait();
                } catch (Exception e) {
                }
            }
            return (CallbackDescription) RMIListener.callbackQueue.remove(0);
        }
    }

    /** send the next callback to the listener. */
    private static void sendNextCallback() {
        // Every exception is swallowed so the message thread keeps running. A failed callback is
        // lost without notice.
        try {
            CallbackDescription desc = getNextCallbackFromQueue();

            Object bootstrapImpl = desc.getListener();
            Method method = desc.getRMIListener().methodForName(desc.getMethodName());

            // Calls queued before setListener have a null listener and are dropped.
            if (bootstrapImpl != null) {
                if (method != null) {
                    // Non-public methods go to the subclass's invokeMethod, since Method.invoke
                    // from this class may not have access to them.
                    if (Modifier.isPublic(method.getModifiers())) {
                        method.invoke(bootstrapImpl, desc.getArguments());
                    } else {
                        // invoke implementations version of method
                        desc.getRMIListener().invokeMethod(method, bootstrapImpl,
                            desc.getArguments());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //-------------------------------------------------------------
    // private classes
    //-------------------------------------------------------------

    private static class MessageThread extends Thread {
        private static final String RMI_LISTENER_MESSAGE_THREAD = "RMIListener MessageThread";

        public MessageThread() {
            super(RMI_LISTENER_MESSAGE_THREAD);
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
        private RMIListener rmiListener;
        private Object listener;
        private String methodName;
        private Object[] arguments;

        public CallbackDescription(RMIListener rmiListener, Object listener,
            String methodName, Object[] arguments) {
            this.rmiListener = rmiListener;
            this.listener = listener;
            this.methodName = methodName;
            this.arguments = arguments;
        }

        public RMIListener getRMIListener() {
            return rmiListener;
        }

        public Object getListener() {
            return listener;
        }

        public String getMethodName() {
            return methodName;
        }

        public Object[] getArguments() {
            return arguments;
        }
    }
}

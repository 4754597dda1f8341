/*
 * Queues incoming location events and handles them in arrival order on its own thread, which the
 * constructor starts. handleEvent appends to a vector guarded by pushLock and wakes the worker.
 * The worker reads each event's ID and payload and passes provider state, API enabling or data
 * changes to ProviderDelegate. stop clears running and wakes the worker so it can leave its wait.
 */
package com.nokia.phone.sdk.concept.event;

import java.util.Vector;

import javax.microedition.location.LocationProvider;

public class LocationEventHandler implements EventHandler, Runnable {
    private Thread runningThread;
    /**
     * Guards eventQueue and is the monitor the worker waits on.
     */
    private Object pushLock = new Object();
    private Vector eventQueue = new Vector();
    private boolean running = false;

    public final static int LOCATION_EVENT_HANDLER_SLOT = 9;
    public final static int LOCATION_EVENT_STATE_CHANGED = 1;
    public final static int LOCATION_EVENT_SET_API_ENABLED = 2;
    public final static int LOCATION_EVENT_DATA_CHANGED = 3;

    /**
     * State values carried by state-changed events, mapped in run to LocationProvider constants.
     */
    public final static int STATE_EVENT_VALUE_AVAILABLE = 0;
    public final static int STATE_EVENT_VALUE_TEMPORARY_UNAVAILABLE = 1;
    public final static int STATE_EVENT_VALUE_OUT_OF_SERVICE = 2;

    public final static int PROMPT_EVENT_VALUE_JAVA = 0;
    public final static int PROMPT_EVENT_VALUE_ALL = 1;

    public static int DATA_EVENT_TYPE_VALUE_FILE = 0;
    public static int DATA_EVENT_TYPE_VALUE_COMM_PORT = 1;

    public LocationEventHandler(){
        start();
    }

    public void handleEvent(Event e){
        pushEvent(e);
    }

    public void start(){
        running = true;
        runningThread = new Thread(this);
        runningThread.start();
    }

    public void stop(){
        running = false;
        // The notify must be made while holding pushLock; it wakes a worker blocked in popEvent,
        // which sees running false and leaves its wait.
        synchronized (pushLock){
            pushLock.notify();
        }
    }

    public void releaseResources(){
        com.nokia.phone.ri.location.ProviderDelegate.setMIDletState(false);
    }

    public void run(){
        while (running){
            try{
                Event s_event = popEvent();
                // Null comes only after stop with an empty queue; continue re-tests running, so
                // the loop ends.
                if(s_event == null)
                    continue;
                int event_id = s_event.getID();
                int state = 0;
                switch(event_id)
                {
                case LOCATION_EVENT_STATE_CHANGED:
                    // A state value other than the three listed changes nothing.
                    state = s_event.readInt();
                    if(state == STATE_EVENT_VALUE_AVAILABLE)
                        com.nokia.phone.ri.location.ProviderDelegate.setProviderState(LocationProvider.AVAILABLE);
                    else if(state == STATE_EVENT_VALUE_TEMPORARY_UNAVAILABLE)
                        com.nokia.phone.ri.location.ProviderDelegate.setProviderState(LocationProvider.TEMPORARILY_UNAVAILABLE);
                    else if(state == STATE_EVENT_VALUE_OUT_OF_SERVICE)
                        com.nokia.phone.ri.location.ProviderDelegate.setProviderState(LocationProvider.OUT_OF_SERVICE);
                    break;
                case LOCATION_EVENT_SET_API_ENABLED:
                    // Any nonzero integer enables the API.
                    com.nokia.phone.ri.location.ProviderDelegate.setApiEnabled(s_event.readInt() != 0);
                    break;
                case LOCATION_EVENT_DATA_CHANGED:
                    // The payload is read as an integer followed by a UTF string, in that order.
                    com.nokia.phone.ri.location.ProviderDelegate.dataChanged(s_event.readInt(), s_event.readUTF());
                    break;
                default:
                    System.out.println("UNKNOWN LOCATION EVENT...:" + event_id);
                }
            }catch(Throwable t){}
        }
    }

    private Event popEvent(){
        Event s_result = null;
        synchronized (pushLock){
            // The loop re-checks after each wake-up, leaving only when an event is queued or
            // running is false.
            while (eventQueue.isEmpty() && running){
                try{
                    pushLock.wait();
                }catch (Exception e){}
            }
            // The queue can be empty here only when the worker was woken by stop.
            if (eventQueue.isEmpty()) return null;
            s_result = (Event)(eventQueue.elementAt(0));
            eventQueue.removeElementAt(0);
        }
        return s_result;
    }

    private void pushEvent(Event e){
        synchronized (pushLock){
            eventQueue.addElement(e);
            // notifyAll wakes the worker waiting in popEvent.
            pushLock.notifyAll();
        }
    }
}

/*
 * Runs MMA management as a service whose running flag is guarded by this object's lock.
 * startService only spawns a minimum-priority thread whose run sets the flag, so isRunning can
 * still be false right after startService returns. stopService calls MMAManager.releasePlayers and
 * clears the flag under the same lock.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media;

import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Service;

/**
 * Service that tracks its running state and releases MMA players when stopped.
 */
public class MMAManagerService implements Service, Runnable {

    private boolean running = false;
    
    public void startService(){
        Thread t = new Thread(this);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public void stopService(){
        try{
            synchronized(this){
                MMAManager.releasePlayers();
                this.running = false;
            }
        }catch(Exception e){/* Ignore */}
    }

    public boolean isRunning(){
        boolean ret;
        synchronized(this){
            ret = this.running;
        }
        return ret;
    }

    public void run(){
        try{
            synchronized(this){
                this.running = true;
            }
        }catch(Exception e){
            Log.warning("MMAManagerService: Failed to start service:"+e);
        }
    }
}

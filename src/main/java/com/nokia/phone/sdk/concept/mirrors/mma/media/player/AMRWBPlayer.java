/*
 * Simulates wide-band AMR playback without producing sound, advancing a fake media time on a
 * background thread. Realizing sets a fixed duration, and each start spawns a thread running
 * run(), which loops while the shared isPlaying flag holds; stop and deallocate clear that flag.
 * At end of media the thread sends STOPPED and END_OF_MEDIA events, then either restarts from zero
 * or returns the player to PREFETCHED. Level and mute changes are only printed.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Mock implementation of wide-band AMR player.
 * <BR>
 *  It extends BasicPlayer class which will implement many of
 * the common mechanisms.
 */
public class AMRWBPlayer extends BasicPlayer implements Runnable
{
    private static final String NOTICE = " ,Supported by actual device but currently not supported by the emulator." ;
    private Thread playThread;
    private long fakeDuration = -1;
    private long fakeMediaTime = 0;
    private boolean isPlaying = false ;

    protected boolean doStart()
    {
        System.out.println( "AMRWBPlayer.start()" + NOTICE );
		// Start new thread
		isPlaying = true;
		// Each start makes a new thread; the previous one ends once it sees isPlaying false.
		playThread = new Thread(this);
		playThread.start();
        return true;
    }

    protected void doDeallocate()
    {
		isPlaying = false;
		fakeMediaTime = 0;
    }
    
    protected void doStop() throws MediaException
    {
		System.out.println( "AMRWBPlayer.stop()" + NOTICE );
		isPlaying = false;
    }

    protected void doClose()
    {
		System.out.println( "AMRWBPlayer.close()" + NOTICE );
		playThread = null;
    }

    protected long doGetDuration()
    {
        return fakeDuration;
    }

    protected long doSetMediaTime(long now) throws MediaException
    {
		// Only stored, so the play thread continues counting from this value.
		fakeMediaTime = now;
        return now;
    }

    protected void doRealize() throws MediaException
    {
        // 3,000,000 microseconds is three seconds; unrealized, the duration of -1 would make the
        // first tick count as end of media.
        fakeDuration = 3000000;
    }

    protected void doPrefetch() throws MediaException
    {
		// do nothing
    }

    protected int doSetLevel(int level)
    {
		System.out.println( "AMRWBPlayer.setLevel("+level+")" + NOTICE );
		return level;
    }

    protected void doSetMute(boolean mute)
    {
		System.out.println( "AMRWBPlayer.setMute("+mute+")" + NOTICE );
    }

    /**
     * {@inheritDoc}
     */
    protected long doGetMediaTime()
    {
        return fakeMediaTime;
    }

	/**
	 * Player run.
	 */
	public void run()
	{
		while(isPlaying)
		{
			// Each pass adds 5 ms × 1000 = 5000 microseconds, so a three-second clip takes 600
			// passes.
			long sleepTime = 5;
			try {
				Thread.currentThread().sleep(sleepTime);

				// advance media time
				fakeMediaTime += sleepTime * 1000;
				
				// check if end of media
				if(fakeMediaTime >= fakeDuration)
				{
					// stop and send events
					fakeMediaTime = fakeDuration;
					System.out.println( "AMRWBPlayer.stop()" + NOTICE );
					sendEvent(getPlayerId(), PlayerListener.STOPPED, new Long(fakeMediaTime));
					sendEvent(getPlayerId(), PlayerListener.END_OF_MEDIA, new Long(fakeMediaTime));
					
					// loop again
					loopCount--;
					// A count that starts negative never reaches zero here, so playback repeats
					// until stopped.
					if (loopCount != 0) {
					    fakeMediaTime = 0;
						System.out.println( "AMRWBPlayer.start()" + NOTICE );
						sendEvent(getPlayerId(), PlayerListener.STARTED, new Long(fakeMediaTime));
					} else {
						// Reset so a later start plays a single pass.
						loopCount = 1;
						EOM = true;
						state = Player.PREFETCHED;
						isPlaying = false;
					}
		   		}
   			} catch (Exception e) {
   	   				e.printStackTrace();
			}
		}	
    }
}

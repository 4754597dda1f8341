/*
 * Simulates MP3 playback for the emulator. BasicPlayer calls the lifecycle hooks, which only print
 * a notice and set fields. doStart spawns a thread that runs run(), which advances a fake media
 * clock up to the duration set in doRealize. The hooks and the worker share isPlaying, playThread
 * and fakeMediaTime, and doStop or doClose ends the worker at its next check.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;

public class MP3Player extends BasicPlayer implements Runnable {

  private static final String NOTICE = " ,Supported by actual device but currently not supported by the emulator.";
  /**
   * Stays -1 until doRealize runs; media time is in microseconds, so the 3000000 set there is a
   * three-second clip.
   */
  private long fakeDuration = -1;

  private long fakeMediaTime = 0;
  private boolean isPlaying = false;
  /**
   * Volatile, so run() sees the null written by doClose, or a newer thread from doStart, and
   * exits.
   */
  private volatile Thread playThread;

  protected int doSetLevel(int level) {
    System.out.println("MP3Player.setLevel(" + level + ")" + NOTICE);
    return level;
  }
	
  protected boolean doStart() {
    System.out.println("MP3Player.start()" + NOTICE);
    isPlaying = true;
    // Each start makes a new worker, and any older worker then fails the identity check in run().
    playThread = new Thread(this);
    playThread.start();
    return true;
  }

  protected void doDeallocate() {
    isPlaying = false;
    fakeMediaTime = 0;
  }

  protected void doStop() throws MediaException {
    System.out.println("MP3Player.stop()" + NOTICE);
    isPlaying = false;
  }
	
  protected void doClose() {
    System.out.println("MP3Player.close()" + NOTICE);
    playThread = null;
  }
	
  protected long doGetDuration() {
    return fakeDuration;
  }
	
  protected void doSetMute(boolean mute) {
    System.out.println("MP3Player.setMute(" + mute + ")" + NOTICE);
  }
	
  protected long doSetMediaTime(long startPosition) throws MediaException {
    fakeMediaTime = startPosition;
    return startPosition;
  }
	
  protected void doRealize() throws MediaException {
    fakeDuration = 3000000;
  }
	
  protected void doPrefetch() throws MediaException {
  }
	
  protected long doGetMediaTime() {
    return fakeMediaTime;
  }
	
  public void run() {
    while (isPlaying && playThread == Thread.currentThread()) {
      try {
        Thread.currentThread().sleep(5);
        // Checked again after the sleep, so a stop or close during it adds no further time.
        if (!isPlaying || playThread != Thread.currentThread()) {
          break;
        }
        // Each 5 ms sleep adds 5000 µs, so 3000000 is reached after 600 ticks, about three
        // seconds.
        fakeMediaTime = fakeMediaTime + 5000;
        if (fakeMediaTime >= fakeDuration) {
          fakeMediaTime = fakeDuration;
          System.out.println("MP3Player.stop()" + NOTICE);
          sendEvent(getPlayerId(), PlayerListener.STOPPED,
                    new Long(fakeMediaTime));
          sendEvent(getPlayerId(), PlayerListener.END_OF_MEDIA,
                    new Long(fakeMediaTime));
          // With loopCount 2, the first end leaves 1 and replays from 0; the second end leaves 0
          // and stops. A negative count never reaches 0, so playback repeats until stopped.
          loopCount--;
          if (loopCount != 0) {
            fakeMediaTime = 0;
            System.out.println("MP3Player.start()" + NOTICE);
            sendEvent(getPlayerId(), PlayerListener.STARTED,
                      new Long(fakeMediaTime));
          } else {
            loopCount = 1;
            // the next start rewinds to 0, as after END_OF_MEDIA in the other players
            EOM = true;
            state = 300;// PREFETCHED
            isPlaying = false;
          }
        }
      } catch (Exception e) {
        // The exception is printed and the loop keeps going while its condition holds.
        e.printStackTrace();
      }
    }
  }
}

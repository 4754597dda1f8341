/*
 * Fakes MPEG-4 AAC playback in the emulator by logging a notice for each hook BasicPlayer invokes.
 * doRealize fixes a three-second duration, and doStart launches a worker running run(), which
 * moves fakeMediaTime forward in 5000 µs steps. At the end, the worker sends STOPPED and
 * END_OF_MEDIA, then either rewinds for another loop or leaves the player prefetched. doStop
 * clears isPlaying and doClose drops playThread; either one ends the worker's loop.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;

public class MPEG4AACPlayer extends BasicPlayer implements Runnable {

  private static final String NOTICE = " ,Supported by actual device but currently not supported by the emulator.";
  /**
   * Remains -1 until doRealize sets 3000000 µs.
   */
  private long fakeDuration = -1;

  private long fakeMediaTime = 0;
  private boolean isPlaying = false;
  private Thread playThread;

  protected int doSetLevel(int level) {
    System.out.println("MPEG4AACPlayer.setLevel(" + level + ")" + NOTICE);
    return level;
  }

  protected boolean doStart() {
    System.out.println("MPEG4AACPlayer.start()" + NOTICE);
    isPlaying = true;
    playThread = new Thread(this);
    playThread.start();
    return true;
  }

  protected void doDeallocate() {
    isPlaying = false;
    fakeMediaTime = 0;
  }

  protected void doStop() throws MediaException {
    System.out.println("MPEG4AACPlayer.stop()" + NOTICE);
    isPlaying = false;
  }

  protected void doClose() {
    System.out.println("MPEG4AACPlayer.close()" + NOTICE);
    // Dropping the reference makes the worker's thread comparison fail, so it leaves its loop.
    playThread = null;
  }

  protected long doGetDuration() {
    return fakeDuration;
  }

  protected void doSetMute(boolean mute) {
    System.out.println("MPEG4AACPlayer.setMute(" + mute + ")" + NOTICE);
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
    // Only the thread currently stored in playThread keeps ticking, so a second doStart retires
    // the earlier worker.
    while (isPlaying && playThread == Thread.currentThread()) {
      try {
        Thread.currentThread().sleep(5);
        fakeMediaTime = fakeMediaTime + 5000;
        // Reaching 3000000 takes 600 ticks of 5000; the clamp keeps the reported time from passing
        // the duration.
        if (fakeMediaTime >= fakeDuration) {
          fakeMediaTime = fakeDuration;
          System.out.println("MPEG4AACPlayer.stop()" + NOTICE);
          sendEvent(getPlayerId(), PlayerListener.STOPPED,
                    new Long(fakeMediaTime));
          sendEvent(getPlayerId(), PlayerListener.END_OF_MEDIA,
                    new Long(fakeMediaTime));
          loopCount--;
          // A count of 3 gives three plays; the decrement reaches 0 on the third end, and a
          // negative count never does.
          if (loopCount != 0) {
            fakeMediaTime = 0;
            System.out.println("MPEG4AACPlayer.start()" + NOTICE);
            sendEvent(getPlayerId(), PlayerListener.STARTED,
                      new Long(fakeMediaTime));
          } else {
            // Restored to 1 so the next start plays once unless the count is set again.
            loopCount = 1;
            // the next start rewinds to 0, as after END_OF_MEDIA in the other players
            EOM = true;
            state = 300;// PREFETCHED
            isPlaying = false;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}

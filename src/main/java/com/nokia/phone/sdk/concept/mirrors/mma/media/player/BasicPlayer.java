package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.util.Protection;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Shared state machine for players: UNREALIZED, REALIZED, PREFETCHED, STARTED, CLOSED. Each public
 * transition calls a do* hook in the subclass and then sets the state. Events go to DeviceGateway,
 * not to PlayerListeners.
 */
public abstract class BasicPlayer implements Player, VolumeControl, StopTimeControl, Protection {
  public static final int MMA_EVENT = 6;
  public static final int CTRL_VOLUME = 1;
  public static final int CTRL_STOP_TIME = 2;
  public static final int CTRL_TEMPO = 4;
  public static final int CTRL_MIDI = 8;
  public static final int CTRL_PITCH = 16;
  public static final int CTRL_TONE = 32;
  public static final int CTRL_VIDEO = 64;
  public static final int CTRL_FRAME_POSITIONING = 128;
  public static final int CTRL_METADATA = 256;
  public static final int CTRL_RATE = 512;
  public static final int CTRL_RECORD = 1024;
  public static final int CTRL_GUI = 2048;

  protected static final String pkgName = "javax.microedition.media.control.";
  protected static final String fpcName = "FramePositioningControl";
  protected static final String mdcName = "MetaDataControl";
  protected static final String micName = "MIDIControl";
  protected static final String picName = "PitchControl";
  protected static final String racName = "RateControl";
  protected static final String recName = "RecordControl";
  protected static final String stcName = "StopTimeControl";
  protected static final String tecName = "TempoControl";
  protected static final String tocName = "ToneControl";
  protected static final String guiName = "GUIControl";
  protected static final String vicName = "VideoControl";
  protected static final String vocName = "VolumeControl";

  protected Hashtable supportedControls = new Hashtable();
  protected byte[] source;

  protected int state = UNREALIZED;
  protected boolean isMuted;
  protected int level = 90;
  protected long stopTime = Long.MAX_VALUE;
  protected int loopCountSet = 1;
  protected int loopCount = 1;
  protected boolean loopAfterEOM = false;
  protected boolean EOM = false;
  private StopTimeThread stopTimeThread;

  private String contentType;
  private int playerId;

  private static final String[] allCtrls = new String[]{
    fpcName,
	    mdcName,
	    micName,
	    picName,
	    racName,
	    recName,
	    stcName,
	    tecName,
	    tocName,
	    guiName,
	    vicName,
	    vocName
  };

  /**
   * Not read by any method in this class.
   */
  private static final int[] allControls = new int[]{
    CTRL_VOLUME, CTRL_STOP_TIME, CTRL_TEMPO, CTRL_MIDI
  };

  public BasicPlayer() {
    // each player supports these 2 controls
    supportedControls.put(vocName, new Integer(CTRL_VOLUME));
    supportedControls.put(stcName, new Integer(CTRL_STOP_TIME));
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // public: general methods implemented by all basic players
  //
  ////////////////////////////////////////////////////////////////////////
  public void setPlayerId(int id) {
    playerId = id;
  }

  public int getPlayerId() {
    return playerId;
  }

  public void setSource(byte[] src) {
    source = src;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // protected: check player's status methods
  //
  ////////////////////////////////////////////////////////////////////////
  /**
   * Checks if the method can be invoked: 
   *	- generates event("error", ...) if the CLOSED state
   *	- generates event("error", ...) if the UNREALIZED is invalid and condition match.
   *
   * @param	mustBeRealized	if asserted indicates UNREALIZED state as invalid.
   * @param	method	a method name to include in event reason if any.
   */
  protected void chkClosed(boolean mustBeRealized, String method) {
    // Only sends an ERROR event; it does not throw, so the caller's method still runs.
    if (state == CLOSED ||
	    mustBeRealized && state == UNREALIZED) {
      sendEvent(playerId, PlayerListener.ERROR, "Can't invoke the method " + method +
	      " at the " + ((state == CLOSED) ? "closed" : "unrealized") + " state");
    }
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // public: implementation of Player interface operation methods.
  //
  ////////////////////////////////////////////////////////////////////////
  /**
   * Realize the Control.
   *
   * UNREALIZED -> REALIZED
   * Does nothing if the player is already realized.
   */
  public synchronized void realize() throws MediaException {
    // This relies on the state constants being in ascending order, so >= means "at or past" a
    // state.
    if (state >= REALIZED) {
      return;
    }

    doRealize();
    state = REALIZED;
  }

  protected abstract void doRealize() throws MediaException;

  /**
   * Prefetch the Control.
   *
   * UNREALIZED -> PREFETCHED
   * exception	if system resources are currently unavailable for this player.
   * exception	if some other errors occured.
   */
  public synchronized void prefetch() throws MediaException {
    if (state >= PREFETCHED) {
      return;
    }

    if (state < REALIZED) {
      realize();
    }

    doPrefetch();
    state = PREFETCHED;
  }

  protected abstract void doPrefetch() throws MediaException;

  /**
   * Starts the Control after acquiring all necessary resources.
   *
   * UNREALIZED -> PREFETCHED | REALIZED -> PREFETCHED | PREFETCHED -> STARTED
   * exception	if system resources are currently unavailable for this player.
   * exception	if some other errors occured.
   */
  public synchronized void start() throws MediaException {
    if (state >= STARTED) {
      return;
    }

    if (state < REALIZED) {
      realize();
    }
    if (state < PREFETCHED) {
      prefetch();
    }
    // After end of media, restarting rewinds to 0 first; a player that cannot seek throws here and
    // stays unstarted.
    if (EOM) {
      setMediaTime(0);
    }

    // A loop count of -1 means loop forever, and 0 or 1 means play once.
    if (loopCount <= 1 && loopCount != -1) {
      loopAfterEOM = false;
    } else {
      loopAfterEOM = true;
    }

    // A failed doStart is reported as an event, but the state still becomes STARTED.
    if (!doStart()) {
      sendEvent(playerId, PlayerListener.ERROR, "start failed");
    }
    state = STARTED;

    sendEvent(playerId, PlayerListener.STARTED, new Long(getMediaTime()));

    // must be called after setting state to STARTED
    doPostStart();

    // A stop time set before start is only scheduled now, so the timer thread begins from this
    // start.
    if (stopTime != Long.MAX_VALUE) {
      doSetStopTime(stopTime);
    }
  }

  protected abstract boolean doStart();

  /**
   * do stuff required after start player.
   */
  protected void doPostStart() {
  }

  /**
   * Stops the Control.
   */
  public synchronized void stop() throws MediaException {
    if (state < STARTED) {
      return;
    }

    loopAfterEOM = false;

    doStop();
    state = PREFETCHED;

    sendEvent(playerId, PlayerListener.STOPPED, new Long(getMediaTime()));
  }

  protected abstract void doStop() throws MediaException;

  /**
   * Loop when the Control reaches end of media, using the loopCount member vars.
   */
  protected synchronized void doLoop() {
    // At the last pass, the count is restored to its set value so the next start() loops the same
    // number of times.
    if (loopCount <= 1 && loopCount != -1) {
      if (loopCountSet > 1) {
	loopCount = loopCountSet;
      }
    } else {
      // restart the play
      try {
	// Each loop uses one count, and -1 is never reduced. For example, with a set count of 3, start
	// plays, then it loops twice, which gives 3 plays.
	if (loopCount > 1) {
	  loopCount--;
	}
	if (loopCount <= 1 && loopCount != -1) {
	  loopAfterEOM = false;
	} else {
	  loopAfterEOM = true;
	}
	start();
      } catch (MediaException me) {
	// If restarting fails, looping is abandoned by treating the count as a single play.
	loopCount = 1;
      }
    }
  }

  /**
   * Deallocate the control.
   */
  public synchronized void deallocate() {
    loopAfterEOM = false;

    if (state < PREFETCHED) {
      return;
    }
    // A started player is stopped first so its STOPPED event and doStop run before resources are
    // freed.
    if (state == STARTED) {
      try {
	stop();
      } catch (Exception ex) {
      }
    }

    doDeallocate();
    state = REALIZED;
  }

  protected abstract void doDeallocate();

  /**
   * Close the Control.
   */
  public synchronized void close() {
    if (state == CLOSED) {
      return;
    }

    // deallocate returns early below PREFETCHED, so doClose still runs in every state except
    // CLOSED.
    deallocate();

    doClose();
    state = CLOSED;
    sendEvent(playerId, PlayerListener.CLOSED, null);
  }

  protected abstract void doClose();

  /**
   * TimeBase services are not provided.
   *
   * @throws java.lang.UnsupportedOperationException
   */
  public void setTimeBase(TimeBase master) throws MediaException {
    // The message names getTimeBase even though this is setTimeBase.
    throw new UnsupportedOperationException("Method getTimeBase() not yet implemented.");
  }

  /**
   * TimeBase services are not provided.
   *
   * @throws java.lang.UnsupportedOperationException
   */
  public TimeBase getTimeBase() {
    throw new UnsupportedOperationException("Method getTimeBase() not yet implemented.");
  }

  /**
   * Set the media time.
   */
  public synchronized long setMediaTime(long now) throws MediaException {
    long t = doSetMediaTime(now);
    EOM = false;
    return t;
  }

  protected abstract long doSetMediaTime(long now) throws MediaException;

  /**
   * Get the media time.
   */
  public long getMediaTime() {
    return doGetMediaTime();
  }

  protected abstract long doGetMediaTime();

  /**
   * Get the current state the Control.
   *
   * @return	the current state.
   */
  public int getState() {
    return state;
  }

  /**
   * Get the duration.
   */
  public long getDuration() {
    return doGetDuration();
  }

  protected abstract long doGetDuration();

  /**
   * Get the content type.
   */
  public String getContentType() {
    return (contentType == null) ? "" : contentType;
  }

  public void setContentType(String type) {
    contentType = type;
  }

  /**
   * Sets the loop count; -1 loops indefinitely.
   */
  public void setLoopCount(int count) {
    loopCountSet = count;
    loopCount = count;
    if (loopCount > 1 || loopCount == -1) {
      loopAfterEOM = true;
    }
  }

  /**
   * Event listeners are not provided.
   *
   * @throws java.lang.UnsupportedOperationException
   */
  public void addPlayerListener(PlayerListener playerListener) {
    throw new UnsupportedOperationException("Method addPlayerListener() not yet implemented.");
  }

  /**
   * Event listeners are not provided.
   *
   * @throws java.lang.UnsupportedOperationException
   */
  public void removePlayerListener(PlayerListener playerListener) {
    throw new UnsupportedOperationException("Method removePlayerListener() not yet implemented.");
  }

  /**
   * Controls are not provided.
   *
   */
  public Control[] getControls() {
    return null;
  }

  /**
   * Controls are not provided;
   *
   */
  public Control getControl(String controlType) {
    return null;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // VolumeControl implementation
  //
  ////////////////////////////////////////////////////////////////////////
  public void setMute(boolean mute) {
    chkClosed(false, "setMute(" + mute + ")");

    if (isMuted == mute) {
      return;
    }
    doSetMute(mute);
    isMuted = mute;
    sendEvent(playerId, PlayerListener.VOLUME_CHANGED, null);

  }

  protected abstract void doSetMute(boolean mute);

  public boolean isMuted() {
    chkClosed(false, "isMuted()");
    return isMuted;
  }

  public synchronized int setLevel(int newLevel) {
    chkClosed(false, "setLevel(" + newLevel + ")");

    // The level is clamped to 0..100 before the subclass sees it, and the stored level is whatever
    // the subclass returns.
    if (newLevel < 0) {
      newLevel = 0;
    } else if (newLevel > 100) {
      newLevel = 100;
    }
    level = doSetLevel(newLevel);
    sendEvent(playerId, PlayerListener.VOLUME_CHANGED, null);
    return level;
  }

  protected abstract int doSetLevel(int newLevel);

  public int getLevel() {
    // Reports -1 only in the REALIZED state; all other states return the stored level.
    if (state == REALIZED) {
      return -1;
    } else {
      return level;
    }
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Controllable implementation.
  //
  ////////////////////////////////////////////////////////////////////////
  public int getControlNumber(String aControl) {
    int c;
    // Accepts either a fully qualified control name or a simple one, because only the part after
    // the last dot is looked up.
    if ((c = aControl.lastIndexOf(".")) != -1) {
      aControl = aControl.substring(c + 1);
    }
    Integer ctrlNum = (Integer) supportedControls.get(aControl);
    if (ctrlNum == null) {
      return -1;
    } else {
      return ctrlNum.intValue();
    }
  }

  public int[] getAllControls() {
    Enumeration e = supportedControls.elements();
    // The order follows the Hashtable's enumeration, not the order the controls were added.
    int[] controlsList = new int[supportedControls.size()];
    int i = 0;

    while (e.hasMoreElements()) {
      controlsList[i++] = ((Integer) e.nextElement()).intValue();
    }

    return controlsList;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // StopTimeControl implementation
  //
  ////////////////////////////////////////////////////////////////////////
  public synchronized void setStopTime(long time) {
    if (state == STARTED) {
      // While started, the stop time can be set only once until it is cleared back to
      // Long.MAX_VALUE.
      if (stopTime != Long.MAX_VALUE) {
	throw new IllegalStateException("StopTime already set");
      } else {
	stopTime = time;
      }
      long now = doGetMediaTime();
      // A time already passed stops the player right away, as the stop time thread does, and
      // resets the stop time.
      if (time < now) {
	try {
	  doStop();
	  state = PREFETCHED;
	  sendEvent(getPlayerId(), PlayerListener.STOPPED_AT_TIME, new Long(getMediaTime()));
	} catch (Exception e) {
	  sendEvent(getPlayerId(), PlayerListener.ERROR, e.getMessage());
	}
	stopTime = Long.MAX_VALUE;
      } else {
	doSetStopTime(stopTime);
      }
    } else {
      stopTime = time;
    }
  }

  protected void doSetStopTime(long t) {
    stopTimeThread = new StopTimeThread(this);
    stopTimeThread.start();
  }

  public long getStopTime() {
    return stopTime;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // Event sending
  //
  ////////////////////////////////////////////////////////////////////////
  public void sendEvent(int playerN, String eventName, Object eName) {
    Object eObj = eName;
    if (eName == null) {
      // A null payload is sent as an empty string.
      eObj = "";
    }
    (DeviceGateway.getInstance()).sendEvent(MMA_EVENT, 0, playerN, eventName, eObj.toString());
  }
}

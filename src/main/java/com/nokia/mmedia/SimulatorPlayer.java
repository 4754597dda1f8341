/*
 * Implements the MMA Player interface as a proxy: each lifecycle, timing and query call reserves
 * mirror connection 1 from the shared pool, sends a request naming the remote manager class, the
 * method and this player's id, reads the response header and then the typed result. Player state
 * is held on the remote side; getState asks for it on every call and chkClosed builds on that, so
 * most methods make two or more round trips. Controls are built locally on demand from a static
 * name-to-id table loaded from the MMA configuration, and are cached per player. Listeners are
 * stored here, and PlayerTable hands them out.
 */
package com.nokia.mmedia;

import com.nokia.mmedia.config.ControlConfig;
import com.nokia.mmedia.control.SFramePositionControl;
import com.nokia.mmedia.control.SMIDIControl;
import com.nokia.mmedia.control.SPitchControl;
import com.nokia.mmedia.control.SRateControl;
import com.nokia.mmedia.control.SRecordControl;
import com.nokia.mmedia.control.SStopTimeControl;
import com.nokia.mmedia.control.STempoControl;
import com.nokia.mmedia.control.SToneControl;
import com.nokia.mmedia.control.SVideoControl;
import com.nokia.mmedia.control.SVolumeControl;
import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;

public class SimulatorPlayer implements Player
{
	/**
	 * Remote class named in every request header; each method below calls a remote method of the
	 * same name.
	 */
	private static final String classPacket="com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager";
	
	/**
	 * Registered listeners, never null and without duplicates; PlayerTable reads this Vector
	 * directly to copy it.
	 */
	protected Vector listeners = new Vector(5);
	
	/**
	 * Per-player cache of built controls keyed by Integer control id, so repeated lookups of one
	 * id return the same instance.
	 */
	protected Hashtable currentControlSet = new Hashtable(5);
	
	/**
	 * Sent as the first argument of every remote request and passed to every control built here.
	 */
	private int playerId;
	  
	/**
	 * Static name-to-id map shared by all players and filled once by the first player constructed.
	 */
	private static Hashtable allControls;
	/**
	 * Set through setSupportedControls; getControls and getControl(String) need it to be non-null.
	 */
	private String[] supportedControls;
	
	/**
	 * Static, so a time base set through one player is what getTimeBase returns for every player.
	 */
	private static TimeBase playerTimeBase;
	private static TimeBase defaultTimeBase;
	
	// set once start() has been invoked on the player
	private boolean startedForTimeBase = false;
	
	public SimulatorPlayer(int playerIdIn)
	{
    	playerId = playerIdIn;
    	// map control names to control ids
    	if ( allControls == null )
    	{
    	    // The first construction pulls the configuration through MMAConfigAccess, which
    	    // fetches it remotely if that has not been done yet; later players reuse the table.
    	    ControlConfig[] controlConfig = MMAConfigAccess.getCurrentConfig().getAllControls();
    	    allControls = new Hashtable(controlConfig.length);
    	    for (int i = 0; i < controlConfig.length; i++)
    	    {
    	      // If two entries share a name, the later id wins because put replaces the earlier
    	      // one.
    	      allControls.put(controlConfig[i].getName(), new Integer(controlConfig[i].getId()));
    	    }
    	}
	}
	
	/**
	 * Stored as given. Each name must be a key in allControls, or getControls fails when it
	 * unboxes the missing id.
	 */
	public void setSupportedControls(String[] controls_names)
	{
	  supportedControls = controls_names;
	}  
	
	public void realize() throws MediaException
	{
		
	    // This check is itself a remote getState call, made before the realize request.
	    chkClosed(false);
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		// The connection is reserved from request to response and released in the finally
    		// block whatever the outcome.
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "realize", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	// A remote error becomes a RuntimeException carrying the remote class name and
	    	// message, which the catch below wraps again.
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return;
		}
	    catch (Exception e)
	    {
	    	// Remote errors and I/O failures are logged and reported as a MediaException.
	    	System.out.println("MMA" + "  " + ": " + " Exception during remote invocation");
	    	System.out.flush();
	    	e.printStackTrace();
	    	// The message is the caught exception's toString, so a remote error arrives as
	    	// "java.lang.RuntimeException: <class>:<message>".
	    	throw new MediaException(e.toString());
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
	}
	
	/**
	 * Same exchange as realize with the method name "prefetch"; any failure reaches the caller as
	 * a MediaException.
	 */
	public void prefetch() throws MediaException
	{
	    chkClosed(false);
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "prefetch", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return;
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
    		e.printStackTrace();
	    	throw new MediaException(e.toString());
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
	}
	
	/**
	 * startedForTimeBase is set only after this block completes, because every failure path
	 * throws; a failed start leaves setTimeBase usable.
	 */
	public void start() throws MediaException
	{
		
	    chkClosed(false);
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "start", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}

	    }
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
	    	e.printStackTrace();
	    	throw new MediaException(e.toString());
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
		
	    // Reached only when the remote start succeeded.
	    startedForTimeBase = true;
	}

	/**
	 * Same exchange with the method name "stop"; failures become MediaException. It does not clear
	 * startedForTimeBase.
	 */
	public void stop() throws MediaException
	{
	    chkClosed(false);
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "stop", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return;
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
    		e.printStackTrace();
	    	throw new MediaException(e.toString());
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
	}

	/**
	 * Unlike the calls above, failures here are logged and swallowed, since this method declares
	 * no checked exception; chkClosed still throws for a closed player.
	 */
	public void deallocate()
	{
	    chkClosed(false);
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "deallocate", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return;
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
    		e.printStackTrace();
	    	// The finally block still releases the connection after this early return.
	    	return;
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
	}
	
	
	public void close()
	{

		// A second close is a no-op. getState returns 0 on failure, which equals Player.CLOSED, so
		// an unreachable remote side also makes close return here.
		if (this.getState() == Player.CLOSED)
		{
	    	return;
	    }
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
	    	out.writeRequestHeader(classPacket, "close", false);
	    	out.writeInt(this.playerId);
	    	out.flush();
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return;
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
    		e.printStackTrace();
	    	return;
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
	}


	/**
	 * Requires at least a realized player. Allowed only while the player is not STARTED and start
	 * has not succeeded since the last failed chkClosed. A null argument selects the system time
	 * base, a SystemTimeBase instance is accepted, and any other type gives a MediaException.
	 */
	public void setTimeBase(javax.microedition.media.TimeBase masterTimeBase) throws javax.microedition.media.MediaException 
	{
	  chkClosed(true);
	  // only system time base is supported
	  if (this.getState() != Player.STARTED && !startedForTimeBase)
	  {
		  if (masterTimeBase == null)
		  {
			  playerTimeBase = Manager.getSystemTimeBase();
		  }
		  else if (masterTimeBase instanceof SystemTimeBase)
		  {
		      playerTimeBase = masterTimeBase;	    	  
		  }
		  else
		  {
			  throw new MediaException();
		  }
	  }
	  else
	  {
	      // Also thrown after the player has been stopped, because startedForTimeBase stays set
	      // until chkClosed throws.
	      throw new IllegalStateException("Can't invoke the method at the STARTED state");
	  }
	}

	
	public TimeBase getTimeBase()
	{
	  
	  chkClosed(true);
	  // On first use this falls back to the system time base. The field is static, so the result
	  // is shared by all players.
	  if (playerTimeBase == null)
	  {
		  playerTimeBase = Manager.getSystemTimeBase();
	  }
	  return playerTimeBase;
	}

	
	public long setMediaTime(long now) throws javax.microedition.media.MediaException
	{
	    chkClosed(true);
	    // The request is clamped to [0, duration]: with a duration of 5000, 7000 becomes 5000 and
	    // -20 becomes 0. When the duration is -1 (unknown), only the lower bound applies.
	    if (now < 0)
	    {
	      now = 0;
	    }
	    // A separate remote round trip, which runs its own closed check.
	    long duration = this.getDuration();
	    if (duration != -1 && // duration != Player.TIME_UNKNOWN
	        now > duration)
	    {
	    	now = duration;
	    }
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "setMediaTime", false);

	    	out.writeInt(this.playerId);
	    	out.writeLong(now);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	
	    	if (in.isError())
	    	{
	    		// A remote MediaException is recognised by its class-name suffix and rethrown as a
	    		// local MediaException; the catch below passes it on without logging it.
	    		if (in.getErrorClassName().endsWith("MediaException"))
	    		{
	    			throw new MediaException(in.getErrorMsg());
	    		}
		    	throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	// The time the remote side reports is returned, which may differ from the clamped
	    	// request.
	    	return in.readLong();
		}
	    catch(MediaException me)
	    {
	    	throw me;
	    }
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
    		e.printStackTrace();
	    	// All other failures, including remote errors that are not media errors, are logged
	    	// and give 0.
	    	return 0;
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
	    
	}

	  
	public long getMediaTime()
	{

	    // Uses the weaker check, so an unrealized player still gets a remote query; any failure
	    // gives 0.
	    chkClosed(false);
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "getMediaTime", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return in.readLong();
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
	    	e.printStackTrace();	    	
	    	return 0;
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
	}

	
	/**
	 * No local caching, so each call is one round trip. The remote value is expected to be one of
	 * the Player state constants.
	 */
	public int getState()
	{
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "getState", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return in.readInt();
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
    		e.printStackTrace();
	    	// 0 is the value of Player.CLOSED, so chkClosed treats a failed query as a closed
	    	// player.
	    	return 0;
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }
	}
	  
	
	public long getDuration()
	{
	    // Remote errors reach the caller as a RuntimeException; only checked exceptions such as
	    // I/O failures fall back to 0.
	    chkClosed(false);
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "getDuration", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return in.readLong();
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
	    	e.printStackTrace();	    	
	    	// The RuntimeException that wraps a remote error is rethrown after logging rather than
	    	// turned into 0.
	    	if(e instanceof RuntimeException)
	    	{
	    		throw ((RuntimeException)e);
	    	}

	    	return 0;
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }

	}

	  

	public String getContentType()
	{
	    // Requires at least a realized player; on a checked failure it returns null, and runtime
	    // errors are rethrown.
	    chkClosed(true);
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "getContentType", false);

	    	out.writeInt(this.playerId);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return in.readUTF();
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
	    	e.printStackTrace();	    	
	    	if(e instanceof RuntimeException)
	    	{
	    		throw ((RuntimeException)e);
	    	}
	    	
	    	return null;
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }

	}

	  
	public void setLoopCount(int count)
	{
	    // Valid counts are -1 and positive numbers; 0 and values such as -2 are rejected before
	    // any remote call.
	    if (count == 0 || count < -1)
	    {
	      throw new java.lang.IllegalArgumentException("illegal loop parameter");
	    }
	    chkClosed(false);
	    // The closed check and this state check each contact the remote side before the request is
	    // sent.
	    if (this.getState() == Player.STARTED)
	    {
	      throw new IllegalStateException("Can't invoke the method at the started state");
	    }
	    
	    MirrorConnection mirrorConnection = null;
	    
	    try
		{
	    	
    		MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    		mirrorConnection = mirrorPool.getConnection(1);
	    	mirrorConnection.reserve();
	    	
	    	MirrorInputStream in = mirrorConnection.getMirrorInput();
		
	    	MirrorOutputStream out = mirrorConnection.getMirrorOutput();
		
	    	out.writeRequestHeader(classPacket, "setLoopCount", false);

	    	out.writeInt(this.playerId);
	    	out.writeInt(count);
	    	
	    	out.flush();
	    	
	    	in.readResponseHeader();
	    	if (in.isError())
	    	{
	    		throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
	    	}
		
	    	return;
		}
	    catch (Exception e)
	    {
	    	System.out.println("MMA" + "  " + ":" + " Exception during remote invocation");
	    	System.out.flush();
	    	e.printStackTrace();	    	
	    	// Runtime errors, including remote ones, reach the caller; checked failures are only
	    	// logged.
	    	if(e instanceof RuntimeException)
	    	{
	    		throw ((RuntimeException)e);
	    	}
	    	
	    	return;
	    }
	    finally
	    {
	    	mirrorConnection.release();
	    }

	}

	
	public void addPlayerListener(PlayerListener playerlistener)
	{  
		chkClosed(false);
	    // A null or already registered listener is ignored; a closed player throws first.
	    if ((playerlistener != null) && !listeners.contains(playerlistener))
	    {
	      listeners.addElement(playerlistener);
	    }
	}

	
	public void removePlayerListener(PlayerListener playerlistener)
	{  
		chkClosed(false);
	    // Removing a listener that is not registered does nothing.
	    if ((playerlistener != null) && listeners.contains(playerlistener))
	    {
	      listeners.removeElement(playerlistener);
	    }
	}

	
	public Control[] getControls()
	{
		chkClosed(true);

		// One slot per supported name, in supportedControls order, each filled through
		// getControl(int). A slot stays null if its id has no case there.
		Control[] controls = new Control[this.supportedControls.length];
		for (int i = 0; i < controls.length; ++i)
		{
			controls[i] = this.getControl(((Integer)allControls.get(this.supportedControls[i])).intValue());
		}
		return controls;
	}

	
	public Control getControl(String s)
	{
		// A null argument is rejected before the closed check.
		if (s == null)
		{
			throw new java.lang.IllegalArgumentException("controlType is null");
		}
		chkClosed(true);
		String ctrlPrefix="javax.microedition.media.control.";
		if(s.startsWith(ctrlPrefix))
		{
			// Accepts short or fully qualified names:
			// "javax.microedition.media.control.VolumeControl" becomes "VolumeControl" before
			// matching.
			s = s.substring(ctrlPrefix.length());
		}
		Control ret = null;
		for (int i=0; i < this.supportedControls.length; ++i)
		{
			if (this.supportedControls[i].equals(s))
			{
				// Reached only for a name in supportedControls; the name must also be a key in
				// allControls. Unlisted names give null.
				ret = this.getControl(((Integer)allControls.get(s)).intValue());
				break;
			}
		}
		return ret;
	}
	
	
	/**
	 * Does not check the player state. Controls are built lazily and cached. Ids without a case,
	 * such as CTRL_METADATA and CTRL_GUI, give null and are not cached, so each call tries again.
	 */
	public Control getControl(int ctrl_id)
	{


	Integer ctrlId = new Integer(ctrl_id);
	if (currentControlSet.containsKey(ctrlId))
	{
		return (Control)currentControlSet.get(ctrlId);
	}

	Control ret = null;
	switch (ctrl_id)
	{
	case MediaPrefs.CTRL_MIDI : 
		ret = new SMIDIControl(this.playerId); 
		break;
	case MediaPrefs.CTRL_STOP_TIME : 
		ret = new SStopTimeControl(this.playerId); 
		break;
	case MediaPrefs.CTRL_VOLUME : 
		ret = new SVolumeControl(this.playerId); 
		break;
	case MediaPrefs.CTRL_VIDEO : 
		ret = new SVideoControl(this.playerId); 
		break;
	case MediaPrefs.CTRL_FRAME_POSITIONING : 
		ret = new SFramePositionControl(this.playerId); 
		break;

	case MediaPrefs.CTRL_PITCH : 
		ret = new SPitchControl(this.playerId); 
		break;
	case MediaPrefs.CTRL_RATE : 
		ret = new SRateControl(this.playerId); 
		break;
	case MediaPrefs.CTRL_RECORD : 
		ret = new SRecordControl(this.playerId); 
		break;
	case MediaPrefs.CTRL_TEMPO : 
		ret = new STempoControl(this.playerId); 
		break;
	case MediaPrefs.CTRL_TONE : 
		ret = new SToneControl(this.playerId); 
		break;
	}
	if (ret != null)
	{
		// Only built controls are cached, so later calls for this id return this instance.
		currentControlSet.put(ctrlId, ret);
	}
	return ret;
	}
	

	/**
	 * Later remote calls use the new id. Cached controls keep the id they were built with, and a
	 * PlayerTable entry stays under the id it was registered with.
	 */
	public void setPlayerId(int id)
	{
		playerId = id;
	}
	
	
	public int getPlayerId()
	{
		return playerId;
	}
	
	/**
	 * With timeBaseAdj true, an UNREALIZED player is also rejected. Each getState is a remote
	 * call, so a failing check can take three round trips: two in the condition and one for the
	 * message.
	 */
	protected void chkClosed(boolean timeBaseAdj)
	{
	    if (this.getState() == Player.CLOSED || 
	    	// some methods additionally require the player to be realized
	    	(timeBaseAdj && this.getState() == Player.UNREALIZED)
	      )
	    {
	    	// Resetting here lets setTimeBase succeed again after a failed check.
	    	startedForTimeBase = false;
	    	throw new IllegalStateException("Can't invoke the method at the " + 
	                                      (this.getState() == Player.CLOSED ? "closed" : "unrealized") + 
	                                      " state");
	    }
	}


}

package com.nokia.mmedia.control;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import javax.microedition.media.control.VolumeControl;

/**
 * Volume control that forwards its calls to the remote MMA manager.
 */
public class SVolumeControl extends SControl implements VolumeControl
{
    /**
     * Constructor
     */
    public SVolumeControl(int playerId)
    {
        // Every request in this class sends this player id as its first argument after the header.
        super(playerId);
    }
    
    /**
     * Sends the player id and mute flag to the remote MMAManager. A checked failure is only
     * logged, so the call can return with the mute state unchanged.
     */
    public void setMute(boolean mute)
    {
        MirrorConnection connection = null;
        try
        {
            // Obtain a connecton form the pool
            connection = MEMirrorConnectionPool.getInstance().getConnection(1);
            // Reserve connection
            connection.reserve();
            // Get mirror data streams
            MirrorInputStream mirIs = connection.getMirrorInput();
            MirrorOutputStream mirOs = connection.getMirrorOutput();

            // The header names the remote class and method. Arguments follow in the order the
            // remote side reads them: player id, then the flag.
            mirOs.writeRequestHeader("com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager", "setMute", false);
            mirOs.writeInt(playerId);
            mirOs.writeBoolean(mute);
            mirOs.flush();

            // The response header must be read before isError is valid. On an error response no
            // payload is read.
            mirIs.readResponseHeader();
            // we might receive an exception if PCA side throws an exception when invoking the service
            if (mirIs.isError())
            {
                throw new RuntimeException(mirIs.getErrorClassName()+":"+mirIs.getErrorMsg());
            }
        }
        catch (Exception e)
        {
            System.out.println("MMA : "+this.getClass().getName()+"Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
            // runtime errors are passed on, other failures are only logged
            if (e instanceof RuntimeException)
            {
                // Only unchecked exceptions reach the caller. I/O and other checked failures end
                // here after logging.
                throw ((RuntimeException)e);
            }
        }
        finally
        {
            // Runs on every path, including a rethrow, so the connection goes back to the pool.
            connection.release();
        } 
    }

    /**
     * Returns false if a checked failure was logged and swallowed, so false does not prove the
     * player is unmuted.
     */
    public boolean isMuted()
    {
        MirrorConnection connection = null;
        boolean ret  =false;
        try
        {
            // Obtain a connecton form the pool
            connection = MEMirrorConnectionPool.getInstance().getConnection(1);
            // Reserve connection
            connection.reserve();
            // Get mirror data streams
            MirrorInputStream mirIs = connection.getMirrorInput();
            MirrorOutputStream mirOs = connection.getMirrorOutput();

            mirOs.writeRequestHeader("com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager", "isMuted", false);
            mirOs.writeInt(playerId);
            mirOs.flush();

            mirIs.readResponseHeader();
            // we might receive an exception if PCA side throws an exception when invoking the service
            if (mirIs.isError())
            {
                throw new RuntimeException(mirIs.getErrorClassName()+":"+mirIs.getErrorMsg());
            }
            // The payload is read only after the error check, because an error response carries no
            // boolean.
            ret = mirIs.readBoolean();
        }
        catch (Exception e)
        {
            System.out.println("MMA : "+this.getClass().getName()+"Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
            // runtime errors are passed on, other failures are only logged
            if (e instanceof RuntimeException)
            {
                throw ((RuntimeException)e);
            }
        }
        finally
        {
            connection.release();
        } 
        return ret;
    }

    /**
     * Returns the level reported by the remote side, or 0 when a checked failure was swallowed.
     */
    public int setLevel(int volume)
    {
        MirrorConnection connection = null;
        int ret = 0;
        try
        {
            // Obtain a connecton form the pool
            connection = MEMirrorConnectionPool.getInstance().getConnection(1);
            // Reserve connection
            connection.reserve();
            // Get mirror data streams
            MirrorInputStream mirIs = connection.getMirrorInput();
            MirrorOutputStream mirOs = connection.getMirrorOutput();

            mirOs.writeRequestHeader("com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager", "setLevel", false);
            mirOs.writeInt(playerId);
            // The volume is sent as given; this method does no range check.
            mirOs.writeInt(volume);
            mirOs.flush();

            mirIs.readResponseHeader();
            // we might receive an exception if PCA side throws an exception when invoking the service
            if (mirIs.isError())
            {
                throw new RuntimeException(mirIs.getErrorClassName()+":"+mirIs.getErrorMsg());
            }
            ret = mirIs.readInt();
        }
        catch (Exception e)
        {
            System.out.println("MMA : "+this.getClass().getName()+"Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
            // runtime errors are passed on, other failures are only logged
            if (e instanceof RuntimeException)
            {
                throw ((RuntimeException)e);
            }
        }
        finally
        {
            connection.release();
        } 
        return ret;
    }

    /**
     * Returns 0 on a swallowed checked failure, which cannot be told apart from a real level of 0.
     */
    public int getLevel()
    {
        int ret = 0;
        MirrorConnection connection = null;
        try
        {
            // Obtain a connecton form the pool
            connection = MEMirrorConnectionPool.getInstance().getConnection(1);
            // Reserve connection
            connection.reserve();
            // Get mirror data streams
            MirrorInputStream mirIs = connection.getMirrorInput();
            MirrorOutputStream mirOs = connection.getMirrorOutput();

            mirOs.writeRequestHeader("com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager", "getLevel", false);
            mirOs.writeInt(playerId);
            mirOs.flush();

            mirIs.readResponseHeader();
            // we might receive an exception if PCA side throws an exception when invoking the service
            if (mirIs.isError())
            {
                throw new RuntimeException(mirIs.getErrorClassName()+":"+mirIs.getErrorMsg());
            }
            ret = mirIs.readInt();
        }
        catch (Exception e)
        {
            System.out.println("MMA : "+this.getClass().getName()+"Exception during remote invocation");
            System.out.flush();
            e.printStackTrace();
            // runtime errors are passed on, other failures are only logged
            if (e instanceof RuntimeException)
            {
                throw ((RuntimeException)e);
            }
        }
        finally
        {
            connection.release();
        }
        return ret;
    }
}

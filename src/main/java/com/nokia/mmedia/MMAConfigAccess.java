package com.nokia.mmedia;

import com.nokia.mmedia.config.MMAConfig;
import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Holds the MMA configuration fetched from the remote config mirror. All entry points are
 * synchronized on the class, so a fetch never overlaps another fetch or a read.
 */
public class MMAConfigAccess
{
  private static boolean inited;
  private static MMAConfig currentConfig;
  
  private static final String MMA_CONFIG_MIRROR = "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAConfigMirror";
  private static final String MMA_CONFIG_METHOD = "getConfig";

  /****************************************************************************
   * METHOD NAME :
   *  public static synchronized void init();
   *
   * DESCRIPTION:
   *   for MMA to init
   * 
   * RETURN VALUE:
   *   void
   * 
   * EXCEPTIONS: none.
   *   
  ****************************************************************************/
  public static synchronized void init()
  {
    // inited becomes true only after a successful read, so a failed fetch is retried on the next
    // call.
    if(inited)
    {
      return;  //already inited
    } 
    else 
    {
      // The same instance is reused across reloads, so a reload refills the object that earlier
      // callers already hold.
      if(currentConfig == null)
      {
        currentConfig = new MMAConfig();
      }
    }

    MEMirrorConnectionPool mirrorPool = MEMirrorConnectionPool.getInstance();
    MirrorConnection mConnection = mirrorPool.getConnection(1);
    MirrorInputStream mIn;
    
    try 
    {
      // The connection must be reserved before its streams are used. The finally block releases it
      // on every path.
      mConnection.reserve();

      mIn = mConnection.getMirrorInput();
      MirrorOutputStream mOut = mConnection.getMirrorOutput();
      
      mOut.writeRequestHeader(MMA_CONFIG_MIRROR, MMA_CONFIG_METHOD, false);
      
      mOut.flush();
      
      mIn.readResponseHeader();
      if(mIn.isError())
      {
        // A remote error is turned into a RuntimeException and caught below, so init only logs it.
        throw new RuntimeException(mIn.getErrorClassName() + ":" + mIn.getErrorMsg());
      }

      byte[] resultBytes = mIn.readByteArray();
      currentConfig.readObj(new DataInputStream(new ByteArrayInputStream(resultBytes)));
      
      inited = true;
    } 
    catch (Exception e)
    {
      // Failures are swallowed, so callers get the default-constructed config or the previously
      // loaded values.
      e.printStackTrace();
    } 
    finally 
    {
      mConnection.release();
    }
  }

  /****************************************************************************
   * METHOD NAME :
   *  public static synchronized void reload();
   *
   * DESCRIPTION:
   *  for MMA to reload configurations
   * 
   * RETURN VALUE:
   *   void
   * 
   * EXCEPTIONS: none.
   *   
  ****************************************************************************/
  public static synchronized void reload()
  {
    // Clearing the flag forces a fresh fetch. If that fetch fails, inited stays false.
    inited = false;
    init();
  }

  /****************************************************************************
   * METHOD NAME :
   *  public static synchronized MMAConfig getCurrentConfig();
   *
   * DESCRIPTION:
   *  to explicitly expose MMA configuration to MMA providers.
   * 
   * RETURN VALUE:
   *   MMAConfig current configuration
   * 
   * EXCEPTIONS: none.
   *   
  ****************************************************************************/
  public static synchronized MMAConfig getCurrentConfig()
  {
    // The config is fetched lazily on first access.
    init();
    return currentConfig;
  }

}

package javax.microedition.media;

import com.nokia.mmedia.MMAConfigAccess;
import com.nokia.mmedia.PlayerTable;
import com.nokia.mmedia.SimulatorPlayer;
import com.nokia.mmedia.SystemTimeBase;
import com.nokia.mmedia.config.ContentTypeConfig;
import com.nokia.mmedia.config.ControlConfig;
import com.nokia.mmedia.config.DeviceLocatorConfig;
import com.nokia.mmedia.config.MMAConfig;
import com.nokia.mmedia.config.PlayerConfig;
import com.nokia.mmedia.config.ProtocolConfig;
import com.nokia.mmedia.protocol.BasicDataSource;
import com.nokia.mmedia.protocol.CommonDataSource;
import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.midlet.MIDletSuite;
import com.nokia.phone.sdk.concept.midlet.Scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.media.protocol.DataSource;

public final class Manager {
    private static final String classPacket = "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager";
    
    private static final boolean DEBUG = false;
    public static final String TONE_DEVICE_LOCATOR = "device://tone";
    public static final String MIDI_DEVICE_LOCATOR = "device://midi";
    private static String DS_ERR = "Cannot create a DataSource for: ";
    private static String PL_ERR = "Cannot create a Player for: ";
    private static String TONE_ERR = "Cannot play tone.";
    
    // provide a custom implementation of system time base
    private static TimeBase sysTimeBase =  null;
    
    private Manager(){
    }
    
    /**
     * Asks the MIDlet suite for permission for capture locators only, 22 for video and 21 for
     * audio. A security refusal propagates unchanged, and an interrupted prompt becomes
     * InterruptedIOException as the MMA signatures require.
     */
    private static void checkPermission(String locator) 
        throws SecurityException, InterruptedIOException {
        if( locator != null && locator.startsWith( "capture://video" ) ) {
            MIDletSuite suite;
            
            suite = Scheduler.getScheduler().getMIDletSuite();
            try {
                suite.checkForPermission( 22, "capture://video" );
            } catch( SecurityException se ) {
                throw se;
            } catch( InterruptedException ie ) {
                throw new InterruptedIOException( "Interrupted while trying to ask the user permission" );
            }
        }
        else if( locator != null && locator.startsWith( "capture://audio" ) ) {
            MIDletSuite suite;
            
            suite = Scheduler.getScheduler().getMIDletSuite();
            try {
                suite.checkForPermission( 21, "capture://audio" );
            } catch( SecurityException se ) {
                throw se;
            } catch( InterruptedException ie ) {
                throw new InterruptedIOException( "Interrupted while trying to ask the user permission" );
            }
        }
    }
    
    /**
     * A null protocol lists every configured content type. Otherwise it lists only those for that
     * protocol, each reported by its default MIME string.
     */
    public static String[] getSupportedContentTypes(java.lang.String protocol){
		MMAConfig config = MMAConfigAccess.getCurrentConfig();
		ContentTypeConfig[] ctconfs = null;
		if(protocol == null){
			Vector vctconfs = config.getContentTypes(); 
			ctconfs = new ContentTypeConfig[vctconfs.size()];
			vctconfs.copyInto(ctconfs);
		}else{
			ctconfs = config.getContentTypesForProtocol(config.getProtocolConfig(protocol));
		}
		
		String[] ct = new String[ctconfs.length];
		for(int i = 0; i < ctconfs.length; i++){
			ct[i] = ctconfs[i].getDefaultMIME();
		}
		return ct;
    }

    public static String[] getSupportedProtocols(java.lang.String contentType){
		MMAConfig config = MMAConfigAccess.getCurrentConfig();
		ProtocolConfig[] pconfs = null;
		if(contentType == null){
			Vector vpconfs = config.getProtocols(); 
			pconfs = new ProtocolConfig[vpconfs.size()];
			vpconfs.copyInto(pconfs);
		}else{
			pconfs = config.getProtocolsForContentType(config.getContentTypeForMIME(contentType));
		}
		
		String[] prot = new String[pconfs.length];
		for(int i = 0; i < pconfs.length; i++){
                        prot[i] = pconfs[i].name;
		}
		return prot;
    }

	/**
	 * Creates a device-locator player. An empty byte array is sent with the flag set to true, to
	 * mark that no content accompanies the request. Checked errors are printed and swallowed, so a
	 * null player can come back.
	 */
	private static SimulatorPlayer createPlayerDirect(String mediaType, byte[] content, String playerClassName) throws SecurityException, InterruptedIOException{
        checkPermission( mediaType );
		SimulatorPlayer splayer = null;
		MirrorConnection connection = null;
		try{
			// The pooled connection is reserved for the whole request and response, and the
			// finally releases it. If getConnection itself throws, connection is still null in the
			// finally.
			connection = MEMirrorConnectionPool.getInstance().getConnection(1);
			connection.reserve();
			MirrorInputStream in = connection.getMirrorInput();
			MirrorOutputStream out = connection.getMirrorOutput();
			out.writeRequestHeader(classPacket, "createPlayer", false);

			out.writeUTF(playerClassName);
			
			if(content != null){
				out.writeByteArray(content);
			}else{
				byte[] array = new byte[0];
				out.writeByteArray(array);
			}
			out.writeUTF(mediaType);
			out.writeBoolean((content == null));
			out.flush();
			in.readResponseHeader();
			if(in.isError()){
				throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
			}

			// As on the DataSource path, a returned id of -1 is rejected here.
			int playerId = in.readInt();
			if(playerId == -1){
				throw new MediaException("cannot create player");
			}

			splayer = new SimulatorPlayer(playerId);
                        PlayerTable.getInstance().registerPlayer(splayer);                        
			String controls[] = getSupportedControls(playerClassName);
            splayer.setSupportedControls(controls);
            
		}catch(Exception e){
			System.out.println("MMA : Exception during remote invocation");
			System.out.flush();
			e.printStackTrace();
			if(e instanceof RuntimeException){
				throw (RuntimeException)e;
			}
		}finally{
			connection.release();
		}
		return splayer;
	}

    public static Player createPlayer(java.lang.String locator) throws java.io.IOException, javax.microedition.media.MediaException{
    	if(locator == null){
    		throw new IllegalArgumentException();
    	}

        checkPermission( locator );
    	//If media specific locator is used do not overcome with network
		
		String ll = locator.toLowerCase();
		MMAConfig config = MMAConfigAccess.getCurrentConfig();
		DeviceLocatorConfig dlconf = config.getDeviceLocatorForURL(ll);
		if(dlconf != null){
			PlayerConfig pconf = config.getPlayerConfigForDevice(dlconf);
			
			if(pconf == null){
				throw new MediaException("No player found for url:"+ll);			
			}

			//What if player is null here ( mma config has bad info )
			String playerClass = (pconf.playerClassName);
			SimulatorPlayer splayer = createPlayerDirect(dlconf.contentMIME, null, playerClass);
			if(splayer == null){
				throw new MediaException(PL_ERR + ll);
			}
			return splayer;
		}
    	
    	// A failed player creation disconnects the data source before rethrowing, so its
    	// connection is not left open.
    	DataSource ds = createDataSource(locator);
    	try{
    		return createPlayer(ds);
    	}catch(MediaException e){
    		ds.disconnect();
    		throw e;
    	}catch(IOException e){
    		ds.disconnect();
    		throw e;
    	}
    }
	    
    public static Player createPlayer(javax.microedition.media.protocol.DataSource source) throws java.io.IOException, javax.microedition.media.MediaException{
    	if(source == null){
    		throw new IllegalArgumentException();
    	}
    	
    	String mime = source.getContentType();
    	String playerClass = null;

		//If media specific locator is used do not overcome with network
		MMAConfig config = MMAConfigAccess.getCurrentConfig();
		// A device locator wins over the MIME type. Any unsupported MIME leaves playerClass null,
		// which gives MediaException.
		if(config.getDeviceLocatorForURL(source.getLocator()) != null){
			playerClass = config.getPlayerConfigForDevice(config.getDeviceLocatorForURL(source.getLocator())).playerClassName;
		}else if(config.isMimeSupported(mime)){
    	    	ContentTypeConfig typeconf = config.getContentTypeForMIME(mime);
    			playerClass = config.getPlayerConfigForContent(typeconf).playerClassName;
    	}
    	
    	
    	if(playerClass == null){
    		throw new MediaException(PL_ERR + mime);
    	}
    	
    	MirrorConnection connection = null;
    	try{
    		connection = MEMirrorConnectionPool.getInstance().getConnection(1);
    		connection.reserve();
    		MirrorInputStream in = connection.getMirrorInput();
    		MirrorOutputStream out = connection.getMirrorOutput();
    		out.writeRequestHeader(classPacket, "createPlayer", false);

                // send the name of the player
    		out.writeUTF(playerClass);

                byte[] datas = null;
    		
                // send the array of byte
                datas = ((CommonDataSource)source).getData();
                if( datas == null ) {
                    datas = ((CommonDataSource)source).toByteArray();
                }
                out.writeByteArray(datas == null ? new byte[0] : datas);
            // Send the mime type
            out.writeUTF((source.getContentType() == null) ? "" : source.getContentType());
            // The no-content flag is true only when both getData and toByteArray returned null. An
            // empty array is sent in that case.
            out.writeBoolean((datas == null));
    		out.flush();
    		in.readResponseHeader();
    		if(in.isError()){
    			throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
    		}

    		int playerId = in.readInt();
    		
                if( playerId == -1 ) {
                    throw new MediaException( "cannot create player" );
                }
                
    		SimulatorPlayer splayer = new SimulatorPlayer(playerId);
                PlayerTable.getInstance().registerPlayer(splayer);
    		String controls[] = getSupportedControls(playerClass);
                splayer.setSupportedControls(controls);
                return splayer;
    	}catch(Exception e){
    		System.out.println("MMA : Exception during remote invocation");
    		throw new MediaException( e.getMessage() );
    	}finally{
    		connection.release();
    	}
    }
    
    
    /**
     * The content type is lowercased before lookup. A null type is a MediaException rather than an
     * IllegalArgumentException, and IOExceptions from reading are rewrapped as MediaException.
     */
    public static Player createPlayer(InputStream stream, java.lang.String type) throws java.io.IOException, javax.microedition.media.MediaException{
    	if(stream == null){
    		throw new IllegalArgumentException();
    	}
    	if(type == null){
    		throw new MediaException(PL_ERR + "cannot determine the media type");
    	}
    	
		String mtype = type.toLowerCase();
    	
    	CommonDataSource source = new CommonDataSource();
    	source.setInputStream(stream);
    	source.setContentType(mtype);    
		
    	try{
    		return createPlayer(source);
    	}catch(IOException e){
    		throw new MediaException(PL_ERR + e.getMessage());
    	}
    }

    private static DataSource createDataSource(String locator) throws java.io.IOException, javax.microedition.media.MediaException{
        checkPermission( locator );
        //check if is capture: because of streaming? connection [ get consumed ]
        if(locator.startsWith("capture:")){
            throw new MediaException(DS_ERR + locator);
        }

        ProtocolConfig pc = MMAConfigAccess.getCurrentConfig().getProtocolConfig(BasicDataSource.getProtocol(locator));
        if( pc == null) {
            throw new MediaException(DS_ERR + locator);
        }
        String className = pc.defaultDS;
        if(className == null) {
            throw new MediaException(DS_ERR + locator);
        }
        try{
            // The DataSource class named in the protocol config is loaded reflectively and
            // connected. Reflection or connect failures other than IOException become
            // MediaException.
            DataSource ret = (DataSource)Class.forName(className).newInstance();
            ((BasicDataSource)ret).setLocator(locator);
            ret.connect();
            return ret;
        }catch(IOException e){
            throw e;
        }catch(Exception e){
            throw new MediaException(DS_ERR + e.getMessage());
        }
    }

    /** 
        The MMA API will be always available. This function should check whether the audio 
    	capabilities are available or not. If not, the method throws a media exception.
    
		Plays a tone with the duration and volume specified. The values of note range from 0
		to 127. The value 69 corresponds to A-440 (440 Hz), the value 60 corresponds to middle
		C. The volume value ranges from 0 (silence) to 100 (maximum volume). The impact of
		the volume on the perceived loudness value is implementation dependent, and an
		implementation may implement the volume by adjusting the amplitude logarithmically
		while another implementation may implement the volume adjustment linearly. The method
		must block until the tone has finished playing before returning. An
		IllegalArgumentException is thrown if the note or the duration are invalid.
		The playTone method must correctly emit the sound on the audio device simultaneously with
		currently active sampled audio playback. Implementations are expected to ensure that tones
		played by playTone are audible even when sampled audio is already playing at the maximum
		level of the currently used hardware speaker device.
    * @param note The frequency as an integer. The values of note range from 0 to 127. The value 69 corresponds to A-440 (440 Hz), the value 60 corresponds to middle C.
	* @param duration The duration in milliseconds (ms)
	* @param volume The volume value ranges from 0 (silence) to 100 (maximum volume). The impact of the volume on the perceived loudness value is implementation dependent, and can be implemented in the following ways: by adjusting the amplitude logarithmically, or by adjusting the amplitude linearly.
    * @throws javax.microedition.media.MediaException This exception is thrown when the implementation does not support audio capabilities.
    */
    public static void playTone(int note, int duration, int volume) throws MediaException{
		// check the feature
		if(!MMAConfigAccess.getCurrentConfig().isMimeSupported("audio/x-tone-seq")){
			throw new MediaException(TONE_ERR);
		}

		// The note must be in 0..127 and the duration must be positive. The volume is clamped
		// instead, so for example 150 plays at 100 and -5 plays at 0.
		if((note < 0 || note > 127) || (duration <= 0)){
			// bad param
			throw new IllegalArgumentException("bad param");
		}

		// normalize the volume
		if(volume < 0){
			volume = 0;
		}else if(volume > 100){
			volume = 100;
		}

		MirrorConnection connection = null;
		try{
			connection = MEMirrorConnectionPool.getInstance().getConnection(1);
			connection.reserve();
			MirrorInputStream in = connection.getMirrorInput();
			MirrorOutputStream out = connection.getMirrorOutput();
			out.writeRequestHeader(classPacket, "playTone", false);

			out.writeInt(note);
			out.writeInt(duration);
			out.writeInt(volume);

			out.flush();
			in.readResponseHeader();
			if(in.isError()){
				throw new RuntimeException(in.getErrorClassName() + ":" + in.getErrorMsg());
			}
		}catch(Exception e){
			System.out.println("MMA : Exception during remote invocation");
			System.out.flush();
			e.printStackTrace();
			// Only runtime errors, such as a remote error reply, surface as MediaException.
			// Checked I/O failures are just printed, and playTone returns normally.
			if(e instanceof RuntimeException){
				throw new MediaException(e.getMessage());
			}
		}finally{
			connection.release();
		}
    }

    /**
     * Lazily created and not synchronized, so two first callers racing can each get a different
     * instance.
     */
    public static TimeBase getSystemTimeBase(){
    	if(sysTimeBase == null){
            sysTimeBase = new SystemTimeBase();
        }
        return sysTimeBase;
    }
    
    private static String[] getSupportedControls(String playerClass){
        ControlConfig[] controlsConf = MMAConfigAccess.getCurrentConfig().getSupportedControls(playerClass);
        java.lang.String[] controlsArray = new java.lang.String[controlsConf.length];
        for(int i = 0; i < controlsArray.length; i++){
            controlsArray[i] = controlsConf[i].getName();
        }
        return controlsArray;
    }
}

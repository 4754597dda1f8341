package com.nokia.phone.sdk.concept.util.mmedia.video;

import com.nokia.phone.sdk.concept.util.mmedia.audio.amr.AMRFormat;

import java.net.URL;
import java.util.Vector;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.PlugInManager;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.format.AudioFormat;
import javax.media.format.RGBFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

/**
 * Factory class for creating off screen video procesor.
 * Internaly when loaded the class will register 
 * off screen renderer with the JMF
 * 
 *
 */
public class OSProcessorFactory {

	// TODO: replace that hack 
	private static OSVideoTarget CURRENT_TARGET;
	/**
	 * CURRENT_TARGET and CURRENT_RENDERER form a one-slot handoff between a creating thread and
	 * the renderer constructor JMF runs; both are guarded by vMutex.
	 */
	private static OSVideoRenderer CURRENT_RENDERER;
	private static Object vMutex = new Object();
	
	static {
		
		try {
			
			// Register off screen renderer
			Class intArrayClass = (new int[0]).getClass();
			Format[] inputfmt = new Format[1];
			inputfmt[0] = new RGBFormat(
				null,									// Size
				Format.NOT_SPECIFIED,					// MaxDataLength - if unknown set to NOT_SPECIFIED
				intArrayClass,							// DataType - The data formats for RGB data are byte[], int[] or short[]
				Format.NOT_SPECIFIED,					// FrameRate
	        	32,										// Bits per pixel
	        	0x0000ff,								// red mask
	        	0x00ff00,								// green mask
	        	0xff0000,								// blue mask
	        	1,										// the pixel stride, i.e. distance between successive pixels in the data array
	       		Format.NOT_SPECIFIED,					// Line stride - distance between successive rows of the image in the data array. A negative value means an ordering of bottom-up and a positive value means top-down
	        	0,										// flipped - 1 when flipped, 0 otherwise
	        	Format.NOT_SPECIFIED);					// endian
					
			Format[] outputfmt = new Format[0];
			
			// Every renderer whose name contains "video" is removed, so that realizing a processor
			// picks the offscreen renderer added below.
			Vector plugins = PlugInManager.getPlugInList(null, null, PlugInManager.RENDERER);
			
			//This is a list of all renderers
			for (int i = 0; i < plugins.size(); i++) {
				
				boolean	vRendererFound	= false;
				//create temporary variable
				String vPlugInName = ((String) plugins.elementAt(i)).toString();
				
				if(vPlugInName.indexOf("video") >=0 ) {
					vRendererFound	= true;
				}
				
				// Stepping i back after a removal keeps the element that shifted into slot i from
				// being skipped.
				if(vRendererFound == true) {
					//remove from processor creation
					plugins.removeElementAt(i);
					//reiterate for possible multiple renderers
					i--;
				}
			}
			//set the plugin list without the video renderers
			PlugInManager.setPlugInList(plugins, PlugInManager.RENDERER);
			
			PlugInManager.addPlugIn("com.nokia.phone.sdk.concept.util.mmedia.video.OSVideoRenderer", inputfmt, outputfmt, PlugInManager.RENDERER);
			inputfmt = new Format[1];
			inputfmt[0] = new AMRFormat("audio/amr",Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, 
					Format.NOT_SPECIFIED, Format.NOT_SPECIFIED, 1);
			
			outputfmt = new Format[1];
			outputfmt[0] = new AudioFormat(AudioFormat.LINEAR);
			
			PlugInManager.addPlugIn("com.nokia.phone.sdk.concept.util.mmedia.audio.amr.AMRDecoderPlugIn", inputfmt, outputfmt, PlugInManager.CODEC);
			PlugInManager.addPlugIn("com.nokia.phone.sdk.concept.util.mmedia.video.v3gpp.ThreeGPDeMux", (Format[])(new ContentDescriptor[] {new ContentDescriptor("video.3gpp")}), new Format[0], PlugInManager.DEMULTIPLEXER);
		} 
		catch (Exception e) {
			
			System.out.println("OSVideoProcessorFactory <static>: Failed to register plugins");
			e.printStackTrace();
		}
	}
	
	static OSVideoTarget peekTarget() {
		
		synchronized(vMutex) {
			return CURRENT_TARGET;
		}
	}

	/**
	 * Waits for a pending target, hands it to the given renderer and
	 * registers the renderer for the waiting processor.
	 * 
	 * @return the pending target
	 */
	static OSVideoTarget popTarget(OSVideoRenderer rend) {
		
		synchronized(vMutex) {
			
			// Blocks until a processor factory call has published a target; interrupts are
			// swallowed and the wait goes on.
			while(CURRENT_TARGET == null) {
				try {
					vMutex.wait();
				}
				catch(Exception e) {}
			}
			
			OSVideoTarget target = CURRENT_TARGET;
			CURRENT_TARGET = null;
			CURRENT_RENDERER = rend;
			
			// Wakes the creator waiting for the renderer and any creator waiting for the slot to
			// clear.
			vMutex.notifyAll();
			return target;
		}
	}
	
	
	/**
	 * Creates a realized Offscreen video Processor for the media defined by the 
	 * specified URL.
	 * 
	 * The offscren video processor is capable to process 3gpp clibs and frames as well.
	 * 
	 * Offscren video processor can be used ONLY if registered target is previously 
	 * registered. The target is removed from the pool later in time, so objects 
	 * should live longer.
	 * 
	 * Use this function when you want rendered images and sound in AWT canvas
	 * 
	 * @param	url The URL that describes the media for the Processor.
	 * 			Could be file:FILE_PATH/XXX.3gp
	 * 			Could be http://media.example/XXX or http://media.example/video/XXX.3gp
	 * 
	 */
	public static synchronized OSVideoProcessor createRealizedProcessor(URL url, ControllerListener listener, OSVideoTarget target, boolean rendererOnly) {
		
		Processor processor = null;
		
		try {
			
			// Any failure, including a failed handoff, is returned as null.
			processor = Manager.createProcessor(url);
			return createProcessorDelegate(processor, listener, target, rendererOnly);
		}
		catch (Exception e) {
			
			return null;
		}
	}
	
	/**
	 * Creates a realized Offscreen video Processor for the media defined by the 
	 * specified MediaLocator.
	 * 
	 * The offscren video processor is capable to process 3gpp clibs and frames as well.
	 * 
	 * Offscren video processor can be used ONLY if registered target is previously 
	 * registered. The target is removed from the pool later in time, so objects 
	 * should live longer.
	 * 
	 * Use this function when you want rendered images and sound in AWT canvas
	 * 
	 * @param	locator The MediaLocator that describes the media for the Processor.
	 * 
	 */
	public static synchronized OSVideoProcessor createRealizedProcessor(MediaLocator locator, ControllerListener listener, OSVideoTarget target, boolean rendererOnly) {
		
		Processor processor = null;
		
		try {
			
			processor = Manager.createProcessor(locator);
			return createProcessorDelegate(processor, listener, target, rendererOnly);
		}
		catch (Exception e) {
			
			return null;
		}
		
	}

	/**
	 * Creates a realized Offscreen video Processor for the media provided by the 
	 * specified DataSource.
	 * 
	 * The offscren video processor is capable to process 3gpp clibs and frames as well.
	 * 
	 * Offscren video processor can be used ONLY if registered target is previously 
	 * registered. The target is removed from the pool later in time, so objects 
	 * should live longer.
	 * 
	 * Use this function when you want rendered images and sound in AWT canvas
	 * 
	 * @param	ds The DataSource that provides the media for the Processor.
	 * 
	 */
	public static synchronized OSVideoProcessor createRealizedProcessor(DataSource ds, ControllerListener listener, OSVideoTarget target, boolean rendererOnly) {
		
		Processor processor = null;
		
		try {
			
			processor = Manager.createProcessor(ds);
			return createProcessorDelegate(processor, listener, target, rendererOnly);
		}
		catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Only one target may be pending: this waits until the slot is empty, publishes the target,
	 * realizes the processor (which builds the renderer that takes the target), then waits for
	 * that renderer and clears the slot.
	 */
	private static synchronized OSVideoProcessor createProcessorDelegate(Processor processor, ControllerListener listener, OSVideoTarget target, boolean rendererOnly) {
		
		OSVideoProcessor osVideoProcessor = new OSVideoProcessor(processor, rendererOnly);
		
		synchronized(vMutex) {
			while(CURRENT_TARGET != null) {
				try {
					vMutex.wait();
				}
				catch(Exception e) {}
			}
			CURRENT_TARGET = target;
		}
		if (listener != null)
			osVideoProcessor.addControllerListener(listener);
		// realize returns at once; this notes when realizing has completed or failed
		final boolean[] realizeEnded = new boolean[1];
		osVideoProcessor.addControllerListener(new ControllerListener() {
			public void controllerUpdate(ControllerEvent event) {
				if (event instanceof RealizeCompleteEvent || event instanceof ControllerClosedEvent) {
					synchronized(vMutex) {
						realizeEnded[0] = true;
						vMutex.notifyAll();
					}
				}
			}
		});
		osVideoProcessor.configure();
		// If realization ends without building an OSVideoRenderer, the pending target is withdrawn and null is returned.
		osVideoProcessor.realize();
		synchronized(vMutex) {
			while(CURRENT_RENDERER == null && !realizeEnded[0]) {
				try {
					vMutex.wait();
				}
				catch(Exception e) {}
			}
			if(CURRENT_RENDERER == null) {
				if(CURRENT_TARGET == target)
					CURRENT_TARGET = null;
				vMutex.notifyAll();
				return null;
			}
			osVideoProcessor.setRenderer(CURRENT_RENDERER);
			CURRENT_RENDERER = null;
			return osVideoProcessor;
		}
	}

}

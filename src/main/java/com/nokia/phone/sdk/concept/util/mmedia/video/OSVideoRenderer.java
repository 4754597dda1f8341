/*
 * Renders 32-bit int[] RGB frames from a JMF processor onto a target's drawing surface, scaled to
 * a movable display rectangle. It can only be constructed while the factory holds a pending
 * target; the constructor takes that target and registers itself so the waiting factory can attach
 * it to its processor. Each frame becomes an image that is first drawn into an off-screen image
 * sized from the first frame, and that image is then scaled into the display rectangle. Each
 * change of location, size or full-screen mode first paints the old rectangle white and then
 * redraws the last frame at the new place.
 */
package com.nokia.phone.sdk.concept.util.mmedia.video;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

import javax.media.Buffer;
import javax.media.Control;
import javax.media.Format;
import javax.media.ResourceUnavailableException;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.renderer.VideoRenderer;

public class OSVideoRenderer implements VideoRenderer {
	
	private Object syncMutex = new Object();
	private static final String NAME = "Nokia Concept: Offscreen Video Renderer";

	private RGBFormat inputFormat;
	private RGBFormat supportedRGB;
	/**
	 * Single-entry list holding supportedRGB, returned by getSupportedInputFormats.
	 */
	private Format[] supportedFormats;
	
	private Point displayLocation;
	/**
	 * Null means the frame is drawn at its source size; set by setDisplaySize, setBounds or
	 * full-screen mode.
	 */
	private Dimension displayDimensions;
	
	/**
	 * Filled from the accepted input format; 0x0 until a format is set.
	 */
	private Dimension sourceDimensions;
	
	private Buffer lastBuffer;
	private DirectColorModel memColorModel;
	/**
	 * Most recent frame, kept so geometry changes and requestRefesh can redraw it without a new
	 * buffer.
	 */
	private Image lastRenderedImage;
	private boolean rendering;
	
	/**
	 * Target of this instance, handed over on creation or set through setComponent.
	 */
	private OSVideoTarget target;
	
	/**
	 * Location and size saved when full-screen is enabled and restored when it is disabled; a null
	 * oldDimension means source size.
	 */
	private Dimension oldDimension;
	private Point oldLocation;
	
	/**
	 * Optimized off screen buffers 
	 */
	private Image        osbARGBImage;
    private Graphics    osbARGBGraphics;
	
	public OSVideoRenderer() {
		
		super();
		
		// Construction when no target is pending is refused with a RuntimeException.
		if(OSProcessorFactory.peekTarget() == null) {
			
			throw new RuntimeException("OSVideoRenderer.<create>: Renderer can be used only trough OSProcessorFactory");
		}
		
		Class intArrayClass = (new int[0]).getClass();
		
		Format inputfmt = 
			new RGBFormat(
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
		
		// The color model's masks match the red, green and blue masks of the accepted format, so
		// each int pixel decodes the way the format declares.
		memColorModel = new DirectColorModel(32, 0xff, 0xff00, 0xff0000);
		
		supportedRGB = (RGBFormat) inputfmt;
		supportedFormats = new VideoFormat[1];
		supportedFormats[0] = (VideoFormat) supportedRGB;
		// popTarget may block until a target is pending, then records this renderer so the
		// factory's createProcessorDelegate can attach it to the processor being realized.
		target = OSProcessorFactory.popTarget(this);
		displayLocation = new Point(0,0);
		sourceDimensions = new Dimension();

	}
	
	public void surfaceProcessedOK() {}

	public void requestRefesh() {
		
		flushLastFrame();
	}

	public Rectangle getBounds() {
		
		// Without an explicit display size the bounds take the source size, e.g. a 176x144 source
		// at (10,20) gives Rectangle(10,20,176,144).
		return new Rectangle(displayLocation, (displayDimensions == null) ? sourceDimensions : displayDimensions);
	}
	
	public int getSourceWidth() {
		
		return sourceDimensions.width;
	}
	
	public int getSourceHeight() {
		
		return sourceDimensions.height;
	}
	
	public void setDisplayLocation(int x, int y) {
		
		clearTargetContent();
		displayLocation.setLocation(x, y);
		flushLastFrame();
	}
	
	public void setDisplaySize(int width, int height) {
		
		clearTargetContent();
		displayDimensions = new Dimension(width, height);
		flushLastFrame();
	}
	
	public  void setBounds(Rectangle value) {
		
		clearTargetContent();
		// A null rectangle returns to the origin and to drawing at source size.
		displayLocation = (value == null) ? new Point(0,0) : value.getLocation();
		displayDimensions = (value == null) ? null : value.getSize();
		flushLastFrame();
	}
	
	public void setDisplayFullScreen(boolean enabled, boolean keepAspectRatio, Rectangle valid) {
		
		clearTargetContent();

		if(enabled) {
			
			// Saved before being replaced so that disabling full-screen can restore them.
			oldDimension = displayDimensions;
			oldLocation = new Point(displayLocation);
			if (keepAspectRatio) {
				float aspectRatio;
				float newWidth;
				float newHeight;
				// Scales so the source fits inside valid, e.g. 176x144 into width 352 gives
				// 352x288; a zero-size source divides to NaN.
				if (sourceDimensions.width >= sourceDimensions.height) {
					aspectRatio = (float)sourceDimensions.height / (float)sourceDimensions.width;
					newWidth = valid.width;
					newHeight = newWidth * aspectRatio;
					if (newHeight > valid.height) {
						newHeight = valid.height;
						newWidth = newHeight / aspectRatio;
					}
				}
				else {
					// Portrait case, e.g. a 144x176 source in a 320x240 area: aspectRatio is
					// 0.818, height 240 gives width 196.36, which fits, so the size becomes
					// 196x240 after truncation.
					aspectRatio = (float)sourceDimensions.width / (float)sourceDimensions.height;
					newHeight = valid.height;
					newWidth = newHeight * aspectRatio;
					if (newWidth > valid.width) {
						newWidth = valid.width;
						newHeight = newWidth / aspectRatio;
					}
				}
				// The frame is placed at the area's top-left corner, not centred.
				displayLocation.setLocation(valid.getLocation());
				displayDimensions = new Dimension((int)newWidth, (int)newHeight);
			} else {
				displayLocation.setLocation(valid.getLocation());
				displayDimensions = valid.getSize();
			}
		} else {
			
			// If full-screen was never enabled, location goes to the origin and displayDimensions
			// becomes null, so drawing falls back to source size.
			if (oldLocation == null)
				displayLocation.setLocation(0,0);
			else
				displayLocation.setLocation(oldLocation);
			displayDimensions = oldDimension;
		}
		flushLastFrame();
	}
	
	public Component getComponent() {
		
		if (target instanceof Component)
			return (Component)target;
		else
			return null;
	}
	
	public boolean setComponent(Component comp) {
		
		// Only components that implement OSVideoTarget replace the target; others leave it
		// unchanged and return false.
		if (comp instanceof OSVideoTarget) {
			target = (OSVideoTarget)comp;
			return true;
		}
		else
			return false;
	}
	
	public Format[] getSupportedInputFormats() {
		
		return supportedFormats;
	}
	
	public int process(Buffer buffer) {
		
		if (buffer.isEOM()) {
			return BUFFER_PROCESSED_OK;
		}
		
		Format format = buffer.getFormat();
		if (format == null)
			return BUFFER_PROCESSED_FAILED;
		// A format change updates inputFormat and the source size through setInputFormat before
		// the frame is drawn.
		if (format != inputFormat || !format.equals(inputFormat)) {
			if (setInputFormat(format) == null)
				return BUFFER_PROCESSED_FAILED;
		}
		
		// Only int[] pixel data can be wrapped in the MemoryImageSource built by processFrame.
		if(!(buffer.getData() instanceof int[]))
			return BUFFER_PROCESSED_FAILED;
		
		processFrame(buffer);
		
		return BUFFER_PROCESSED_OK;
		
	}

	/* (non-Javadoc)
	 * @see javax.media.Renderer#setInputFormat(javax.media.Format)
	 */
	public Format setInputFormat(Format format) {
		
		if (format != null && format instanceof RGBFormat &&
				format.matches(supportedRGB)) {
			inputFormat = (RGBFormat)format;
			// set the source dimensions from the input format
			Dimension aspectRatio = inputFormat.getSize();
			sourceDimensions.width = aspectRatio.width;
			sourceDimensions.height = aspectRatio.height;
			
			return format;
		} else
			return null;
	}

	/* (non-Javadoc)
	 * @see javax.media.Renderer#start()
	 */
	public void start() {
		
		rendering = true;
	}

	/* (non-Javadoc)
	 * @see javax.media.Renderer#stop()
	 */
	public void stop() {
		
		rendering = false;
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#getName()
	 */
	public String getName() {
		
		return NAME;
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#close()
	 */
	public void close() {}
	
	/* (non-Javadoc)
	 * @see javax.media.PlugIn#open()
	 */
	public void open() throws ResourceUnavailableException {
		
		lastBuffer = null;
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#reset()
	 */
	public void reset() {
		
	}
	
	/* (non-Javadoc)
	 * @see javax.media.Controls#getControl(java.lang.String)
	 */
	public Object getControl(String controlType) {
		
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.media.Controls#getControls()
	 */
	public Object[] getControls() {
		
		return new Control[0];
	}

	private void processFrame(Buffer buffer) {
		
		// Without a target the frame is dropped and lastRenderedImage keeps the previous one.
		if(target == null) return;
		RGBFormat format = (RGBFormat) buffer.getFormat();
		// The line stride is used as the scan size, so padding columns are skipped.
		int w = (int) format.getSize().getWidth();
		int scan = format.getLineStride();
		// E.g. width 176 with line stride 192 reads 176 pixels per row and skips 16.
		if (scan == Format.NOT_SPECIFIED)
			scan = w;
		int h = (int) format.getSize().getHeight();
		
		if(osbARGBImage == null) {
			//this part is called only once, when the first frame arrives
			osbARGBImage = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
			// The off-screen image keeps the first frame's width and height for its lifetime.
			osbARGBGraphics = osbARGBImage.getGraphics();
		}
		MemoryImageSource source = new MemoryImageSource(w, h, memColorModel, (int[]) buffer.getData(), 0, scan);
		// Animated with full-buffer updates so the image source treats the whole int[] as one
		// complete frame.
		source.setAnimated(true);
		source.setFullBufferUpdates(true);
		lastRenderedImage =  Toolkit.getDefaultToolkit().createImage(source);
		flushLastFrame();
	}
	
	private synchronized void flushLastFrame() {
		
		if(lastRenderedImage != null && osbARGBGraphics != null) {

			// A surface is fetched from the target on each draw; when it is null the frame is not
			// shown and videoFrameDone is not called.
			Graphics g = target.getVideoDestinationSurface();
			if(g != null) {

				osbARGBGraphics.drawImage(lastRenderedImage, 0, 0, null);	

				int startx = displayLocation.x;
				int starty = displayLocation.y;
				int dw = (displayDimensions == null) ? sourceDimensions.width : displayDimensions.width;
				int dh = (displayDimensions == null) ? sourceDimensions.height : displayDimensions.height;
				int endx = startx+dw;
				int endy = starty+dh;
				g.setColor(Color.black);
				// Scales the region of the last frame's size into the display rectangle, e.g. a
				// 176x144 frame shown at (0,0) with size 352x288 is doubled in each direction.
				g.drawImage(osbARGBImage, startx,starty, endx,endy, 0, 0, 
						lastRenderedImage.getWidth(null), lastRenderedImage.getHeight(null), null);
				// Called only after the surface has been drawn on.
				target.videoFrameDone();
			}
			else
				System.out.println("NULL TARGET");
		}
	}
	
	private synchronized void clearTargetContent() {
		
		
		// Clears from displayLocation, with the current size.
		if (sourceDimensions == null && displayDimensions == null) {
			return;
		}
		if(target == null)
			return;
		
		// Uses the rectangle from before the pending change, since callers clear before updating
		// location or size.
		int w = (displayDimensions == null) ? sourceDimensions.width : displayDimensions.width;
		int h = (displayDimensions == null) ? sourceDimensions.height : displayDimensions.height;
		Graphics g = target.getVideoDestinationSurface();
		if(g == null) return;
		g.setColor(Color.white);
		g.fillRect(displayLocation.x, displayLocation.y, w, h);
	}
}

/*
 * Wraps a JMF Processor so callers see one object that also carries the off-screen renderer handed
 * over by the factory. Nearly every Controller, Clock and Processor call is passed straight to the
 * wrapped processor. Listeners are kept in a local list rather than on the processor: the wrapper
 * subscribes to the processor once, in its constructor, and relays each event to that list
 * unchanged, so event sources still name the wrapped processor. When built as render-only, it
 * clears the content descriptor as configuration completes, before listeners hear of it, and
 * setMediaTime asks the renderer to redraw its last frame.
 */
package com.nokia.phone.sdk.concept.util.mmedia.video;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import javax.media.ClockStoppedException;
import javax.media.ConfigureCompleteEvent;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.NotConfiguredError;
import javax.media.NotRealizedError;
import javax.media.Processor;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.control.FramePositioningControl;
import javax.media.control.TrackControl;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

public class OSVideoProcessor implements javax.media.Processor, ControllerListener {

	/**
	 * Receives every delegated call; fixed at construction.
	 */
	private Processor processor;
	/**
	 * Null until the factory calls setRenderer after realization, so getRenderer and the refresh
	 * in setMediaTime see null before then.
	 */
	private OSVideoRenderer renderer;
	/**
	 * Listeners added through this wrapper; they are never registered on the wrapped processor.
	 */
	private Vector listeners = new Vector(10);
	/**
	 * When true, the content descriptor is set to null on ConfigureCompleteEvent, which in JMF
	 * makes a processor render its media instead of producing a DataSource output.
	 */
	private boolean renderOnly;
	
	public OSVideoProcessor(Processor processor, boolean rendererOnly) {
		
		this.processor = processor;
		this.renderOnly = rendererOnly;
		// Registering here is what lets controllerUpdate relay the processor's events to the local
		// listener list.
		this.processor.addControllerListener(this);
	}
	
	public OSVideoRenderer getRenderer() {
		return renderer;
	}
	
	public FramePositioningControl getFramePositioningControl() {
		
		// Returns the first control that implements FramePositioningControl, or null when none of
		// the processor's controls does.
		Control[] c = processor.getControls();
        for(int j = 0; j < c.length; j++) {
            if (c[j] instanceof FramePositioningControl) {
            	FramePositioningControl fpc = (FramePositioningControl) c[j];
            	return fpc;
            }
        }
        return null;
	}

	/**
	 * @param renderer
	 */
	void setRenderer(OSVideoRenderer renderer) {
		
		// Package access: set by the factory once the renderer built during realization is known.
		this.renderer = renderer;
	}
	
	public Processor getTargetProcessor() {
		
		return processor;
	}
	
	/**
	 * @see javax.media.Processor#configure()
	 */
	public void configure() {
		
		// For a render-only wrapper, the ConfigureCompleteEvent this leads to triggers the content
		// descriptor change in controllerUpdate.
		processor.configure();
	}

	/**
	 * @see javax.media.Processor#getTrackControls()
	 */
	public TrackControl[] getTrackControls() throws NotConfiguredError {
		
		return processor.getTrackControls();
	}

	/**
	 * @see javax.media.Processor#getSupportedContentDescriptors()
	 */
	public ContentDescriptor[] getSupportedContentDescriptors() throws NotConfiguredError {
		
		return processor.getSupportedContentDescriptors();
	}

	/**
	 * @see javax.media.Processor#setContentDescriptor(javax.media.protocol.ContentDescriptor)
	 */
	public ContentDescriptor setContentDescriptor(ContentDescriptor contentType) throws NotConfiguredError {
		
		return processor.setContentDescriptor(contentType);
	}

	/**
	 * @see javax.media.Processor#getContentDescriptor()
	 */
	public ContentDescriptor getContentDescriptor() throws NotConfiguredError {
		
		return processor.getContentDescriptor();
	}

	/**
	 * @see javax.media.Processor#getDataOutput()
	 */
	public DataSource getDataOutput() throws NotRealizedError {

		return processor.getDataOutput();
	}

	/**
	 * @see javax.media.Controller#getVisualComponent()
	 */
	public Component getVisualComponent() {
				
		return processor.getVisualComponent();
	}

	/**
	 * @see javax.media.Controller#getGainControl()
	 */
	public GainControl getGainControl() {
		
		return processor.getGainControl();
	}

	/**
	 * @see javax.media.Controller#getControlPanelComponent()
	 */
	public Component getControlPanelComponent() {
		
		return processor.getControlPanelComponent();
	}

	/**
	 * @see javax.media.Controller#start()
	 */
	public void start() {
		
		processor.start();
	}

	/**
	 * @see javax.media.Controller#addController(javax.media.Controller)
	 */
	public void addController(Controller newController) throws IncompatibleTimeBaseException {
		
		processor.addController(newController);
	}

	/**
	 * @see javax.media.Controller#removeController(javax.media.Controller)
	 */
	public void removeController(Controller oldController) {
		
		processor.removeController(oldController);
	}

	/**
	 * @see javax.media.MediaHandler#setSource(javax.media.protocol.DataSource)
	 */
	public void setSource(DataSource source) throws IOException, IncompatibleSourceException {
		
		processor.setSource(source);
	}

	/**
	 * @see javax.media.Controller#getState()
	 */
	public int getState() {
		
		return processor.getState();
	}

	/**
	 * @see javax.media.Controller#getTargetState()
	 */
	public int getTargetState() {
		
		return processor.getTargetState();
	}

	/**
	 * @see javax.media.Controller#realize()
	 */
	public void realize() {
		
		processor.realize();
	}

	/**
	 * @see javax.media.Controller#prefetch()
	 */
	public void prefetch() {
		
		processor.prefetch();
	}

	/**
	 * @see javax.media.Controller#deallocate()
	 */
	public void deallocate() {
		
		processor.deallocate();
	}

	/**
	 * @see javax.media.Controller#close()
	 */
	public void close() {
		
		processor.close();
	}

	/**
	 * @see javax.media.Controller#getStartLatency()
	 */
	public Time getStartLatency() {
		
		return processor.getStartLatency();
	}

	/**
	 * @see javax.media.Controls#getControls()
	 */
	public Control[] getControls() {
		
		return processor.getControls();
	}

	/**
	 * @see javax.media.Controls#getControl(java.lang.String)
	 */
	public Control getControl(String controlType) {
		
		return processor.getControl(controlType);
	}

	/**
	 * @see javax.media.Controller#addControllerListener(javax.media.ControllerListener)
	 */
	public void addControllerListener(ControllerListener which) {
		
		// Duplicates are allowed, so a listener added twice is called twice per event;
		// removeControllerListener removes one occurrence.
		listeners.addElement(which);
	}

	/**
	 * @see javax.media.Controller#removeControllerListener(javax.media.ControllerListener)
	 */
	public void removeControllerListener(ControllerListener which) {
		
		listeners.removeElement(which);
	}

	/**
	 * @see javax.media.Clock#setTimeBase(javax.media.TimeBase)
	 */
	public void setTimeBase(TimeBase master) throws IncompatibleTimeBaseException {
		
		processor.setTimeBase(master);
	}

	/**
	 * @see javax.media.Clock#syncStart(javax.media.Time)
	 */
	public void syncStart(Time at) {
		
		processor.syncStart(at);
	}

	/**
	 * @see javax.media.Clock#stop()
	 */
	public void stop() {
		
		processor.stop();
	}

	/**
	 * @see javax.media.Clock#setStopTime(javax.media.Time)
	 */
	public void setStopTime(Time stopTime) {
		
		processor.setStopTime(stopTime);
	}

	/**
	 * @see javax.media.Clock#getStopTime()
	 */
	public Time getStopTime() {
		
		return processor.getStopTime();
	}

	/**
	 * @see javax.media.Clock#setMediaTime(javax.media.Time)
	 */
	public void setMediaTime(Time now) {
		
		processor.setMediaTime(now);
		
		// After a seek the renderer repaints its last frame onto the target; before setRenderer
		// has run, only the seek happens.
		if(renderer != null)
			renderer.requestRefesh();
	}

	/**
	 * @see javax.media.Clock#getMediaTime()
	 */
	public Time getMediaTime() {
		
		return processor.getMediaTime();
	}

	/**
	 * @see javax.media.Clock#getMediaNanoseconds()
	 */
	public long getMediaNanoseconds() {
		
		return processor.getMediaNanoseconds();
	}

	/**
	 * @see javax.media.Clock#getSyncTime()
	 */
	public Time getSyncTime() {
		
		return processor.getSyncTime();
	}

	/**
	 * @see javax.media.Clock#getTimeBase()
	 */
	public TimeBase getTimeBase() {
		
		return processor.getTimeBase();
	}

	/**
	 * @see javax.media.Clock#mapToTimeBase(javax.media.Time)
	 */
	public Time mapToTimeBase(Time t) throws ClockStoppedException {
		
		return processor.mapToTimeBase(t);
	}

	/**
	 * @see javax.media.Clock#getRate()
	 */
	public float getRate() {
		
		return processor.getRate();
	}

	/**
	 * @see javax.media.Clock#setRate(float)
	 */
	public float setRate(float factor) {
		
		return processor.setRate(factor);
	}

	/**
	 * @see javax.media.Duration#getDuration()
	 */
	public Time getDuration() {
		
		return processor.getDuration();
	}

	/**
	 * @see javax.media.ControllerListener#controllerUpdate(javax.media.ControllerEvent)
	 */
	public void controllerUpdate(ControllerEvent event) {
		
		// Ugly hacks
		if(event instanceof ConfigureCompleteEvent) {
			// Ugly renderOnly hack
			if(renderOnly)
				processor.setContentDescriptor(null);
			
		}
		
		// Iterating a clone lets a listener add or remove listeners from inside its callback
		// without shifting indices in this loop.
		Vector listenersCopy = (Vector)listeners.clone();
		for(int i = 0 ; i < listenersCopy.size(); i++)
			((ControllerListener)listenersCopy.elementAt(i)).controllerUpdate(event);
	}
}

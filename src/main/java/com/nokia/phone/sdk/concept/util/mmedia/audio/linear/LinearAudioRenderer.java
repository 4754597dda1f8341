/*
 * Renders linear (uncompressed) audio buffers by writing their bytes to a jsnd_LinearPlayer, as a
 * JMF Renderer plug-in. setInputFormat fixes the format that open and reset read to initialise the
 * player, so a format must be accepted before either of them runs. While stopped, process copies
 * each buffer into a queue instead of writing it. The next non-EOM process call writes every
 * queued chunk in order, whether or not the renderer is running, and asks for the current buffer
 * to be offered again. close and reset discard whatever is still queued.
 */
package com.nokia.phone.sdk.concept.util.mmedia.audio.linear;

import com.nokia.phone.sdk.concept.util.Protection;

import java.util.Vector;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.Renderer;
import javax.media.ResourceUnavailableException;
import javax.media.format.AudioFormat;

public class LinearAudioRenderer implements Renderer, Protection {
	
	private AudioFormat supportedInputFormat = new AudioFormat(AudioFormat.LINEAR);
	private AudioFormat inputFormat;
	private jsnd_LinearPlayer player = new jsnd_LinearPlayer();
	/**
	 * Holds copies of buffers received while stopped; it is also the lock that process, close and
	 * reset hold around the player.
	 */
	private Vector inputQueue = new Vector(10);
	private boolean running;
	
	public LinearAudioRenderer() {
		super();
	}

	/* (non-Javadoc)
	 * @see javax.media.Renderer#getSupportedInputFormats()
	 */
	public synchronized Format[] getSupportedInputFormats() {
		
		return new Format[] {supportedInputFormat};
	}

	/* (non-Javadoc)
	 * @see javax.media.Renderer#setInputFormat(javax.media.Format)
	 */
	public Format setInputFormat(Format format) {
		if (format != null && format instanceof AudioFormat &&
				format.matches(supportedInputFormat)) {
			inputFormat = (AudioFormat)format;
			return format;
		} else
			return null;
	}

	/* (non-Javadoc)
	 * @see javax.media.Renderer#start()
	 */
	public void start() {
		
		running = true;
	}

	/* (non-Javadoc)
	 * @see javax.media.Renderer#stop()
	 */
	public void stop() {
		
		running = false;
		player.stop();
	}

	/* (non-Javadoc)
	 * @see javax.media.Renderer#process(javax.media.Buffer)
	 */
	public int process(Buffer buffer) {
		
		if (buffer.isEOM()) {
			return BUFFER_PROCESSED_OK;
		}
		// flush the queue
		synchronized (inputQueue) {
			// Queued chunks are written before the current buffer, and INPUT_BUFFER_NOT_CONSUMED
			// makes the caller present this same buffer again on the next call.
			if (!inputQueue.isEmpty()) {
				for (int i = 0; i < inputQueue.size(); i++) {
					byte[] bytes = (byte[])inputQueue.elementAt(i);
					player.write(bytes, 0, bytes.length);
				}
				inputQueue.removeAllElements();
				return BUFFER_PROCESSED_OK | INPUT_BUFFER_NOT_CONSUMED;
			}
		}
		
		Format format = buffer.getFormat();
		if (format == null)
			return BUFFER_PROCESSED_FAILED;
		// Any format other than the one last accepted goes through setInputFormat; a format that
		// does not match linear audio fails the buffer.
		if (format != inputFormat || !format.equals(inputFormat)) {
			if (setInputFormat(format) == null)
				return BUFFER_PROCESSED_FAILED;
		}
		
		Object data = buffer.getData();
		if (!(data instanceof byte[]))
			return BUFFER_PROCESSED_FAILED;
		
		int offset = buffer.getOffset();
		if(running) {
			player.write((byte[])data, offset, buffer.getLength());
		}
		else {
			pushToQueue((byte[])data, offset, buffer.getLength());
		}
		
		
		return BUFFER_PROCESSED_OK;
	}
	
	private void pushToQueue(byte[] buffer, int offset, int length) {
		
		synchronized(inputQueue) {
			
			// The bytes are copied because the caller may refill its data array after process
			// returns.
			byte[] bufferCopy = new byte[length];
			System.arraycopy(buffer, offset, bufferCopy, 0, length);
			inputQueue.addElement(bufferCopy);
		}
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#getName()
	 */
	public String getName() {
		
		return "Nokia Prototype SDK, Linear Audio Renderer";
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
		
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#open()
	 */
	public void open() throws ResourceUnavailableException {
		
		// Releasing first lets open run on an already initialised player; initSNDPlayer then reads
		// inputFormat, which must already be set.
		player.release();
		initSNDPlayer();
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#close()
	 */
	public void close() {
		
		player.release();
		
		synchronized(inputQueue) {
			inputQueue.removeAllElements();
		}
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#reset()
	 */
	public void reset() {
		
		System.out.println("LINEAR REND : reset()");
		// Reinitialising under the queue lock keeps a concurrent process call from flushing queued
		// bytes into the player partway through.
		synchronized(inputQueue) {
			player.release();
			initSNDPlayer();
			inputQueue.removeAllElements();
		}
	}
	
	private void initSNDPlayer() {
		
		// The sample rate is truncated to int, and signedness and endianness become booleans, e.g.
		// a signed big-endian format passes true, true.
		player.init((int)inputFormat.getSampleRate(), inputFormat.getSampleSizeInBits(),
				inputFormat.getChannels(), inputFormat.getSigned() == AudioFormat.SIGNED,
				inputFormat.getEndian() == AudioFormat.BIG_ENDIAN);
	}

}

package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import com.nokia.phone.sdk.concept.util.mmedia.audio.amr.AMRParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.media.MediaException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Mock implementation &lt;B&gt;.AMR playback Player&lt;/B&gt; which engages
 * AMR parser class - minimal implementation for play support. Overrides
 * the doRealize() method of the WavPlayer.
 */
public class AmrPlayer extends WavPlayer
{
	private boolean parsed = false;

	public void doRealize() throws MediaException
	{
		try{
			// Once parsed, source already holds PCM bytes, so realizing again must not pass it to
			// the AMR parser a second time.
			if (!parsed) {
				AMRParser p = new AMRParser();
				short[] pcm = p.parse(source);
				p = null;
				if (pcm == null)
					throw new MediaException("Cannot parse AMR data");

				ByteArrayOutputStream baos = new ByteArrayOutputStream(pcm.length * 2);
				DataOutputStream dos = new DataOutputStream(baos);
				for (int i = 0; i < pcm.length; i++)
					dos.writeShort(Short.reverseBytes(pcm[i]));
				dos.flush();
				
				// change source to pcm data
				source = baos.toByteArray();
				dos.close();
				baos.close();
				baos = null;
				dos = null;
				parsed = true;
			}

			// Prepare the line
			af = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000, 16, 1, 2, 8000, false);
			int bytesTotalCount = source.length;
		    int sizeInBytes = bytesTotalCount * 8; 
		    long bytesRemain = sizeInBytes / (af.getSampleSizeInBits() * 1);

			ais = new AudioInputStream(	new ByteArrayInputStream(source), af, AudioSystem.NOT_SPECIFIED);
			bytesPerSecond = (int)(af.getSampleRate() * af.getChannels() * af.getSampleSizeInBits()/8);
			// With 8000 Hz, 16 bits and one channel, bytesPerSecond is 16000 and blockAlign is 2.
			// The half-second buffer is 8000 bytes, aligned up to (8000 / 2 + 1) * 2 = 8002.
			blockAlign = (af.getSampleSizeInBits() / 8) * af.getChannels();
			// buffer for 0.5 sec
			bufLen = bytesPerSecond * 500 / 1000;
			// aligned
			bufLen = (bufLen / blockAlign + 1) * blockAlign;
	    
			// check if the specified format is available
			line = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(sourceDataLineClass == null ? (sourceDataLineClass = classForName("javax.sound.sampled.SourceDataLine")) : sourceDataLineClass, af));

			// set duration (microseconds)
			duration = (source.length * 1000000L) / bytesPerSecond;
       	}
    	catch (Throwable t)
       	{
       		t.printStackTrace();
       		// Any failure, including the format not being supported by a line, is reported as a
       		// MediaException.
       		throw new MediaException("Cannot prefetch...");
       	}

        // Free the intermediate buffers.
        System.gc();
	}
	
	/**
	 * Internal helper.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception is rethrown as an error, so callers do not have to catch it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    /** Cached reference to javax.sound.sampled.SourceDataLine. */
    static Class sourceDataLineClass;
}

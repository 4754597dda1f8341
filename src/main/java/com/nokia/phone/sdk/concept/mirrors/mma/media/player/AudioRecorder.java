package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Records audio through Java Sound into a file under the storage root, and exposes the captured
 * bytes through getRecordedData.
 */
public class AudioRecorder extends BasicPlayer implements RecordControl {
  protected String location = null;
  protected int sizeLimit = Integer.MAX_VALUE;

  protected AudioFormat audioFormat;
  protected TargetDataLine targetDataLine;
  protected AudioInputStream audioInputStream;

  private CaptureThread recorder;
  private boolean recordRequested;
  private boolean recording;
  private Object lock = new Object();
  private String tempFileName;

  // cached TargetDataLine class, resolved on first use
  static Class targetDataLineClass;

  public AudioRecorder() {
    // This is only the storage root plus a separator; setRecordStream or setRecordLocation must
    // add a file name before capture can write to it.
    tempFileName = System.getProperty("system.storage_root", "5550000") + File.separator;
  }

  public boolean isRecordRequested() {
    return recordRequested;
  }

  protected int doSetLevel(int l) {
    return 0;
  }

  public boolean doStart() {
    // Capture begins here only when startRecord ran while the player was not yet started.
    if (recordRequested && !recording) {
      if (!initialize()) {
        return true;
      }
      synchronized (lock) {
        recording = true;
      }

      // RECORD_STARTED is sent before the capture thread exists, so the event can arrive before
      // any data is read.
      sendEvent(getPlayerId(), PlayerListener.RECORD_STARTED, "" + getMediaTime());

      recorder = new CaptureThread();
      recorder.start();
    }

    return true;
  }

  public void doPostStart() {
    if (getState() != CLOSED) {
      // With no source there is nothing to play, so END_OF_MEDIA is sent at once and looping is
      // handled from here.
      if (source == null) {
	sendEvent(getPlayerId(), PlayerListener.END_OF_MEDIA, new Long(doGetDuration()));

	doLoop();
      }
    }
  }

  protected void doDeallocate() {
  }

  protected void doStop() throws MediaException {
    if (recordRequested) {
      recordRequested = false;
      // Setting recording to false makes the capture loop exit after its current read.
      if (recording) {
	sendEvent(getPlayerId(), PlayerListener.RECORD_STOPPED, "" + getMediaTime());
	recording = false;
      }
    }
  }

  protected void doClose() {
    try {
      // reset can declare IOException, and close has no way to report it, so errors are dropped
      // here.
      reset();
    } catch (Exception exc) {}
  }

  protected long doGetDuration() {
    return Player.TIME_UNKNOWN;
  }

  protected long doSetMediaTime(long now) throws MediaException {
    // A capture stream cannot be repositioned, so this also means setMediaTime(0) fails when the
    // player is restarted after end of media.
    throw new MediaException("stream is not seekable");
  }

  protected void doSetMute(boolean mute) {}

  protected void doRealize() throws MediaException {}

  protected void doPrefetch() throws MediaException {}

  protected long doGetMediaTime() {
    return TIME_UNKNOWN;
  }

  /**
   * Writes data from the line to tempFileName until recording turns false. The file is opened in
   * "rw" mode and is not truncated, so a longer earlier file can leave old bytes past the new end.
   */
  class CaptureThread extends Thread {
    private RandomAccessFile randomAccessFile;
    private final TargetDataLine line = targetDataLine;

    // An arbitrary-size temporary holding
    // buffer
    byte tempBuffer[] = new byte[1024];

    public void run() {
      try {
	File temp = new File(tempFileName);
	randomAccessFile = new RandomAccessFile(temp, "rw");
	targetDataLine.start();
	// The loop checks the flag once per pass, so stopping takes effect only after the current
	// blocking read returns.
	while (recording) {
	  try {
	    int cnt = targetDataLine.read(tempBuffer, 0, tempBuffer.length);
	    if (cnt > 0) {
	      // Save data in the temporary file.
	      randomAccessFile.write(tempBuffer, 0, cnt);
	    }
	  } catch (Exception e) {
	    System.out.println(e);
	  }
	} // end while
      } catch (Exception ioe) {
	ioe.printStackTrace();
      } finally {
	if (line != null) {
	  line.stop();
	  line.close();
	}
	if (randomAccessFile != null) {
	  try {
	    randomAccessFile.close();
	  } catch (IOException e) {
	    e.printStackTrace();
	  }
	}
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // RecordControl implementation
  //
  ////////////////////////////////////////////////////////////////////////
  public void setRecordStream(OutputStream stream) {}

  public void setRecordStream(int id_stream) {
    // Each call appends to the earlier name rather than replacing it, so calling it twice gives a
    // name with two suffixes.
    tempFileName = tempFileName + "capturetemp_" + id_stream;
  }

  public void setRecordLocation(String locator) throws IOException, MediaException {
    String root = System.getProperty("system.storage_root", "5550000");

    // Only locators whose first letter is "c" (either case) are handled; the first two characters
    // are stripped, and any other locator leaves the target unchanged.
    if (locator.toLowerCase().startsWith("c")) {
      String filename = locator.substring(2);
      String candidate = root + filename;
      // Both paths are made canonical before the prefix test, so ".." segments and symbolic links
      // cannot lead outside the root.
      if (!isWithinRoot(root, candidate)) {
	throw new MediaException("invalid record location: " + locator);
      }
      tempFileName = candidate;
    }
  }

  private static boolean isWithinRoot(String root, String path) throws IOException {
    String base = new File(root).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    // The trailing separator keeps a sibling such as "root2" from matching "root", and the root
    // itself never counts as inside it.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.startsWith(prefix);
  }

  /**
   * Returns the content type of the player.
   *
   * @returns the content type, or an empty string if none has been set.
   */
  public String getContentType() {
    return super.getContentType();
  }

  /**
   * Starts the recording.
   * If the recording has already been requested, this method has no effect.
   * If the player is started, capturing begins at once and a RECORD_STARTED event is posted;
   * otherwise capturing begins when the player is started.
   */
  public void startRecord() {
    if (recordRequested) {
      return;
    }
    recordRequested = true;

    // If the player is not started yet, only the request is stored, and doStart begins capture
    // later.
    if (getState() == STARTED) {
      if (!initialize()) {
        return;
      }
      synchronized (lock) {
	recording = true;
      }

      sendEvent(getPlayerId(), PlayerListener.RECORD_STARTED, "" + getMediaTime());

      recorder = new CaptureThread();
      recorder.start();
    }
  }

  /**
   * Stops recording.
   * A RECORD_STOPPED event is posted if capturing was in progress.
   */
  public void stopRecord() {
    if (recordRequested) {
      recordRequested = false;
      if (recording) {
	// The flag is cleared under the lock so the capture thread sees the change; its file is not
	// closed here.
	synchronized (lock) {
	  recording = false;
	}
	sendEvent(getPlayerId(), PlayerListener.RECORD_STOPPED, "" + getMediaTime());
      }
    }
  }

  /**
   * Completes the recording by stopping it.
   *
   * @exception IOException - if an error occurs while the recording is being written to the recording stream.
   */
  public void commit() throws IOException {
    stopRecord();
  }

  /**
   * Record size limits are not supported.
   *
   * @param size of the recording in bytes. 
   * @exception IllegalArgumentException - if size <= 0
   * @exception MediaException - always for a positive size, as the limit cannot be set.
   */
  public int setRecordSizeLimit(int size) throws MediaException {
    if (size <= 0) {
      throw new IllegalArgumentException("setRecordSizeLimit: record size limit cannot be 0 or negative");
    }

    throw new MediaException();
  }

  /**
   * Resets the current recording by stopping it.
   *
   * @exception IOException - if reset method fails for any reason. 
   */
  public void reset() throws IOException {
    stopRecord();
  }

  /**
   * Opens the capture line. When no line can be opened, the record request is dropped, RECORD_ERROR
   * is sent and false is returned.
   */
  private boolean initialize() {
    audioFormat = getWAVAudioFormat();
    // The TargetDataLine class is looked up once and kept in a static field; a missing class
    // becomes NoClassDefFoundError.
    DataLine.Info dataLineInfo = new DataLine.Info(
	    (targetDataLineClass == null) ?
	    (targetDataLineClass = classForName("javax.sound.sampled.TargetDataLine")) :
	    targetDataLineClass,
	    audioFormat);
    if (!AudioSystem.isLineSupported(dataLineInfo)) {
      System.out.println("Line matching " + dataLineInfo + " not supported.");
      return recordError();
    }

    try {
      targetDataLine = (TargetDataLine) AudioSystem.getLine(dataLineInfo);
      targetDataLine.open(audioFormat, targetDataLine.getBufferSize());
      return true;
    } catch (LineUnavailableException ex) {
      System.out.println("Unable to open the line: " + ex);
    } catch (SecurityException ex) {
      System.out.println(ex.toString());
    } catch (Exception ex) {
      System.out.println(ex.toString());
    }
    return recordError();
  }

  private boolean recordError() {
    recordRequested = false;
    sendEvent(getPlayerId(), PlayerListener.RECORD_ERROR, "no audio capture line");
    return false;
  }

  /**
   * Uncompressed PCM: 44100 Hz, 16-bit, 2 channels, signed, big-endian, which is 176400 bytes per
   * second.
   */
  private AudioFormat getWAVAudioFormat() {

    return new AudioFormat(
	    44100,  /* SampleRate */
	    16,     /* SampleSizeInBits */
	    2,      /* stereo */
	    true,   /* signed */
	    true    /* big-endian */);
  }

  public byte[] getRecordedData() {
    byte[] res = null;
    try {
      File recordedFile = new File(tempFileName);
      FileInputStream in = new FileInputStream(recordedFile);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int bufSize = 4096;
      // The buffer is one byte larger than the available count, so a read that fills it exactly
      // makes it grow instead of asking for zero bytes.
      byte[] buf = new byte[in.available() + 1];
      int totalBytesRead = 0;
      for (int bytesRead;
	      (bytesRead = in.read(buf, totalBytesRead, buf.length - totalBytesRead)) != -1;) {

	totalBytesRead += bytesRead;
	if (totalBytesRead >= Integer.MAX_VALUE) {
	  break;
	}
	if (totalBytesRead == buf.length) {
	  // The buffer grows by 4096 bytes each time it fills, and the content read so far is copied
	  // across.
	  byte[] enlargedBuf = new byte[buf.length + bufSize];
	  System.arraycopy(buf, 0, enlargedBuf, 0, totalBytesRead);
	  buf = enlargedBuf;
	}
      }
      in.close();
      bos.write(buf, 0, totalBytesRead);
      // removing temp file 
      if (recordedFile.exists()) {
	recordedFile.delete();
      } else {
	recordedFile.deleteOnExit();
      }
      res = bos.toByteArray();
    } catch (Exception ex) {
    }
    return res;
  }

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
} // end AudioRecorder

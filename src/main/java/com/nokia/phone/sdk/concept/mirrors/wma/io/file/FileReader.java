package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.mirrors.wma.io.MessageReader;
import com.sun.midp.io.j2me.sms.DatagramRecord;

import java.io.File;
import java.util.Vector;

/** A WMA connection implementation that reads
   * SMS messages from a folder set from
   * either the system property <b>system.smsinbox_path</b>
   * or using the <i>exechome</i> setting.<br>
   * <br>
   * If no system property named <b>system.smsinbox_path</b>
   * is defined this maps directly to ${exechome}/smsinbox
   */

public class FileReader extends MessageReader {
  private static final int DEFAULT_INBOX_PORT = 0;
  private String inboxPath = SimulatorBase.getConfigurationBase().
                             getExecHomeDir()+"smsinbox"+
                             File.separatorChar;
  private Vector queue = new Vector();
  private Thread readerThread;

  public FileReader() {
    // Attempt to override the smsinbox path with system property
    if(System.getProperty("system.smsinbox_path")!=null)
      inboxPath = System.getProperty("system.smsinbox_path")+File.separatorChar;
    setDestinationBoxName(inboxPath);
  }

  public void setDestinationBoxName(String destinationPath) {
    inboxPath = destinationPath;
    SMSFilePool.getInstance().registerPath(inboxPath, true);
  }

  public void start() {
    readerThread = new FileReaderThread(this);
    readerThread.start();
  }
  public void stop() {
    if(readerThread!=null) {
      readerThread.interrupt();
      readerThread = null;
    }
  }

  /**
   * Only the oldest queued message triggers an event, and nothing is sent when the queue is empty.
   */
  public void wantsMessageNotify() {
    if(queue.size()>0) {
      sendMessageReceivedEvent((DatagramRecord)queue.elementAt(0));
    }
  }

  /**
   * Returns the first queued message whose port matches, or one with no usable port (0), and
   * removes it from the queue. Gives an empty array rather than null when nothing matches.
   */
  public byte[] getNextMessage(int port) {
    if(queue.size()>0) {
      for(int i=0; i<queue.size(); i++) {
        DatagramRecord dr = (DatagramRecord)queue.elementAt(i);
        int messagePort = getPort(dr);
        if(messagePort == port || messagePort == DEFAULT_INBOX_PORT) {
          queue.removeElementAt(i);
          return dr.getFormattedData();
        }
      }
    }
    return new byte[0];
  }

  private int getPort(DatagramRecord datagram) {
    String addr = datagram.getHeader("Address");
    if(addr!=null) addr = addr.substring(addr.lastIndexOf(':')+1);
    int port = DEFAULT_INBOX_PORT;
    try {
      port = addr!=null ? new Integer(addr).intValue() : DEFAULT_INBOX_PORT;
    } catch(NumberFormatException e) { port = DEFAULT_INBOX_PORT; }
    return port;
  }

  private void sendMessageReceivedEvent(DatagramRecord data) {
    sendEvent(0, getPort(data));
  }

  /**
   * Takes the records the pool collects into the reader's queue and announces each one.
   */
  static class FileReaderThread extends Thread {
    private final FileReader reader;

    FileReaderThread(FileReader reader) {
      super("FileReaderThread");
      this.reader = reader;
      setDaemon(true);
    }

    public void run() {
      SMSFilePool pool = SMSFilePool.getInstance();
      while (!isInterrupted()) {
        DatagramRecord record;
        try {
          record = pool.takeRecord();
        } catch (ArrayIndexOutOfBoundsException interrupted) {
          return; // takeRecord was interrupted with nothing queued
        }
        reader.queue.addElement(record);
        reader.sendMessageReceivedEvent(record);
      }
    }
  }

  private static void writeLog(String s) {
    System.out.println("[FileReader] "+s);
  }
}

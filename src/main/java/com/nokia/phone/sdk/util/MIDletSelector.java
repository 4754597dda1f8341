/*
 * Chooses which MIDlet to run. It reads the numbered MIDlet-n attributes through JAD, and falls
 * back to the JAR manifest's main attributes when the JAD yields none. With one name it returns
 * that name at once; with several it opens a SelectionFrame and blocks the calling thread. The AWT
 * event thread hands the user's choice back through wait and notify on the ListPanel, and closing
 * the window yields null.
 */
package com.nokia.phone.sdk.util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Selects a MIDlet from multiple MIDlets in the given JAD or JAR.
 */
public class MIDletSelector {

  /**
   * Displays a dialog to the user and returns the selected MIDlet.
   */
	public String selectMIDlet(String path, String jarPath) {
    int i = 1;
    JAD jad = new JAD(path);
    StringVector midlets = new StringVector();
    String str = null;
    
    // Attempt to parse the midlet names from the JAD
    while ((str = jad.getAttribute("MIDlet-"+i++)) != null) {
      // The name is the text before the first comma: "Game, /icon.png, com.x.Game" gives "Game".
      String midletName = str.substring(0, str.indexOf(','));
			if(midletName != null) {
				midlets.add(midletName.trim());
			}
    }

    if (midlets.size() < 1) {
      // Attempt to parse the midlet names the JAR
      try {
        // Any exception while reading the JAR returns null. This includes the one raised when
        // getManifest returns null for a JAR without a manifest.
        JarFile jarFile = new JarFile(jarPath);
        Attributes attrs = jarFile.getManifest().getMainAttributes();

        // The counter is reset because the JAD loop left it past the last index it tried.
        i=1;
        while ((str = attrs.getValue("MIDlet-"+i++)) != null) {
            String midletName = str.substring(0, str.indexOf(','));
			if(midletName != null) {
				midlets.add(midletName.trim());
			}
        }
        
      } catch(Exception e) {
        System.err.println("Could not read MANIFEST from JAR.");

        return null;
      }
    }

    if (midlets.size() < 1) {
      System.err.println("Could not find MIDlet to run from the JAR.");

      return null;
    } else if (midlets.size() == 1) {
      return (String)midlets.firstElement();
    }
    
    String retVal = null;
    

    SelectionFrame sf = new SelectionFrame("MIDlet Selector", 
                                           "Select the MIDlet to run:", 
		                                       midlets.toStringArray());
    
    // Blocks until the user picks an entry or closes the window; a closed window gives null.
    retVal = sf.getSelectedString();
    sf.dispose();
    sf = null;
    System.gc();
    
    return retVal;
    
      
  }  

	
	/**
	 * Holds the list, with the first entry preselected, and is the monitor for passing the choice
	 * between threads. Its key and mouse handlers run on the event thread and call
	 * setSelectedString, which wakes the caller waiting in getSelectedString.
	 */
	private class  ListPanel extends JPanel implements KeyListener, MouseListener {
    private JList list = null;
    private String value = null;
    private boolean cancelled = false;

    public ListPanel(String description, String[] values) {
      
      setLayout(new BorderLayout());

      list = new JList(values);
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.setSelectedIndex(0);

      list.addKeyListener(this);
      list.addMouseListener(this);

      add(new JLabel(description), BorderLayout.NORTH);
      add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public synchronized void setSelectedString(String v) {
      value = v;
      this.notify();
    }

    public synchronized String getSelectedString() {
      // Exceptions from wait are ignored and the loop waits again until either a value is set or
      // cancel is called.
      do {
        try {
          this.wait();
        } catch(Exception e) { }
      } while(value == null && !cancelled);

      // The listeners are removed so that later events cannot change the returned value.
      list.removeKeyListener(this);
      list.removeMouseListener(this);

      return value;
    }

    public synchronized void cancel() {
      value = null;
      // The flag ends the wait loop even though value stays null.
      cancelled = true;

      this.notify();
    }

    public void keyPressed(KeyEvent evt) {
      // Enter or Space takes the current selection.
      if (evt.getKeyCode() == KeyEvent.VK_ENTER ||
				  evt.getKeyCode() == KeyEvent.VK_SPACE) {
        setSelectedString((String)list.getSelectedValue());
      }
    }

    public void keyReleased(KeyEvent evt) { }
    public void keyTyped(KeyEvent evt) { }

    public void mouseClicked(MouseEvent evt) {
      // Only a double click chooses; a single click just moves the selection.
      if (evt.getClickCount() > 1) {
        setSelectedString((String)list.getSelectedValue());
      }
    }

    public void mouseEntered(MouseEvent evt) { }
    public void mouseExited(MouseEvent evt) { }
    public void mousePressed(MouseEvent evt) { }
    public void mouseReleased(MouseEvent evt) { }
  }

	
  /** This is in inner class which allows the MIDlet selection through
   * the dialog window.
   */
  private class SelectionFrame extends Frame {
    int LOCATION_X = 400; 
    int LOCATION_Y = 300;
    int WIDTH = 250;
    int HEIGHT = 140;
    
    ListPanel lp = null;
    WindowAdapter wa;

    public SelectionFrame(String title, 
			                    String description, 
			                    String[] values) {
      super(title);
    
      ListPanel lp = null;
      
      this.lp = new ListPanel(description, values);
      
      add(this.lp);
      // The frame is centred using the screen bounds: on a 1024x768 screen it is placed at
      // (512-125, 384-70) = (387, 314).
      setSize(WIDTH, HEIGHT);

      //Get current screen resolution.
      GraphicsConfiguration gf= this.getGraphicsConfiguration();
      
      //check if GraphicsConfiguration is not null
      if (gf != null){    
        //Get current Screen Window deviation from origo
        Rectangle boundsRect =gf.getBounds();        

        //move screen to the middle of the screen
        this.setLocation(boundsRect.width/2 - (WIDTH/2), 
                         boundsRect.height/2 - (HEIGHT/2));
      }  else {
        // The fixed position is used only when no GraphicsConfiguration is available.
        this.setLocation(LOCATION_X, LOCATION_Y);
      } // if 	

      addWindowListener(wa = new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          // Cancelling wakes the thread blocked in getSelectedString, which then returns null.
          SelectionFrame.this.lp.cancel();
        }
      });      

      // The frame is shown from the constructor, so the caller must call getSelectedString
      // afterwards to wait for the choice.
      show();
    }

    public String getSelectedString() {
      String value = this.lp.getSelectedString();
      
      // The window listener is dropped once a result exists, so a later close cannot cancel again.
      removeWindowListener(wa);
      
      return value;
    }
  }
}

/*
 * Paints a splash panel showing an image, a progress bar with its percentage, and one line from a
 * rotating list of tips. The constructor loads the image twice (a Toolkit image for drawing, an
 * ImageIcon for its size), loads a font and the tips, restores the saved tip index, and starts a
 * daemon timer. Every 8 seconds the timer moves the index on cyclically and writes it back to a
 * file, so a later run resumes further along the list. Progress comes from outside through
 * callRepaint, which raises a static counter. The timer is cancelled when the panel leaves its
 * hierarchy and recreated when the panel is added again.
 */
package com.nokia.wtk.emulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SplashScreen extends JPanel implements MouseListener {
	/**
	 * Owning dialog whose always-on-top flag the mouse handlers toggle.
	 */
	JDialog dialog = null;
	private static final long serialVersionUID = 1L;
	private Image nokiaSplashImage;
	/**
	 * Static, and replaced by each new instance; paint places the bar, percentage and tip relative
	 * to this icon's width and height.
	 */
	public static ImageIcon imageIcon;
	/**
	 * Progress value shared by all instances, raised only by callRepaint in steps of 0.5 and never
	 * reset here.
	 */
	private static float count = 0;
	private final static String FILENAME = "sdk-splash.gif";
	private final static String FONT_FILENAME = "nokiapuretext-webfont.ttf";
	private ArrayList<String> tipTexts = new ArrayList<String>();
	/**
	 * Index into tipTexts of the tip being drawn; restored from the SDKxpo file and advanced by
	 * the timer thread.
	 */
	private int tipPointer;
	private final static Font SERIF_FONT = new Font("serif", Font.PLAIN, 24);
	private Font customFont = null;
	private Timer timer;

	public SplashScreen(JDialog dialog) {
		this.dialog = dialog;
		// Load image
		URL splashImageUrl = getClass().getResource(FILENAME);
		Toolkit kit = Toolkit.getDefaultToolkit();
		// Toolkit images load asynchronously; paint passes this panel as the image observer, so it
		// is repainted as pixels arrive.
		nokiaSplashImage = kit.getImage(splashImageUrl);

		// ImageIcon waits for the image to load, so its dimensions are ready when paint first
		// runs.
		imageIcon = new ImageIcon(getClass().getResource(FILENAME));
		setDoubleBuffered(true);

		customFont = getFont(FONT_FILENAME);

		// Tips are loaded and the saved index is read before the timer starts advancing that index
		// modulo the tip count.
		loadTipsData();
		readTipsPointer();
		schedulingTimer();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		dialog.setAlwaysOnTop(false);

	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The dialog stays above other windows only while a button is held; releasing it or
		// leaving the panel clears the flag.
		dialog.setAlwaysOnTop(true);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		dialog.setAlwaysOnTop(false);
	}

	public static boolean exists(String ClassName) {

		try {

			// Class.forName also initialises a class it finds, so that class's static initialisers
			// run as a side effect.
			Class.forName(ClassName);
			return true;

		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public void callRepaint() {
		repaint();
		// Caps the counter at 98: starting from 0 it takes 196 calls to get there, so paint draws
		// 100% through Emulator.state.
		if (count < 98) {
			count += 0.5;
		}
	}

	public void paint(Graphics graphics) {
		// Draw image
		graphics.setFont(customFont);
		graphics.drawImage(nokiaSplashImage, 0, 0, this);
		graphics.setColor(Color.WHITE);
		// When Emulator.state is set, paint draws a full 100-pixel bar and 100%. Otherwise the bar
		// width is the rounded count, so a count of 37.5 gives a 38-pixel bar and the text 38%.
		if (Emulator.state || count > 100) {
			graphics.fillRect(imageIcon.getIconWidth() - 175, imageIcon.getIconHeight() - 35, 100, 5);
			graphics.drawString(String.valueOf(100) + "%", imageIcon.getIconWidth() - 72, imageIcon.getIconHeight() - 28);
		} else {
			graphics.fillRect(imageIcon.getIconWidth() - 175, imageIcon.getIconHeight() - 35, Math.round(count), 5);
			graphics.drawString(String.valueOf(Math.round(count)) + "%", imageIcon.getIconWidth() - 72, imageIcon.getIconHeight() - 28);
		}
		graphics.drawString(tipTexts.get(tipPointer), 55, imageIcon.getIconHeight() - 60);
	}

	private void loadTipsData() {

		InputStream inputStream = null;
		try {
			// Each trimmed non-empty line of the resource becomes one tip; lines are not parsed as
			// key=value pairs, and a read error keeps the tips read so far.
			inputStream = getClass().getResource("Tips.properties").openStream();
			DataInputStream dataStream = new DataInputStream(inputStream);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(dataStream));
			String value = null;
			while ((value = bufferReader.readLine()) != null) {
				value = value.trim();
				if (value.length() > 0) {
					tipTexts.add(value);
				}
			}
		} catch (IOException e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void saveTipsPointer(int index) {
		Properties properties = new Properties();
		FileOutputStream fo = null;
		try {
			// A relative path, so the file is resolved against the working directory; opening the
			// stream truncates it, and store writes just the index property.
			File f1 = new File("SDKxpo");
			if (!f1.exists()) {
				f1.createNewFile();
			}
			fo = new FileOutputStream(f1);
			properties.setProperty("index", "" + index);
			properties.store(fo, null);

		} catch (IOException io) {

		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {

				}
			}
		}

	}

	private void readTipsPointer() {
		Properties properties = new Properties();
		FileInputStream fo = null;
		try {
			File f1 = new File("SDKxpo");
			if (!f1.exists()) {
				// With no saved file, tipPointer stays 0; a missing property keeps the current
				// value, and a number that cannot be parsed is swallowed by the catch below.
				return;
			}
			fo = new FileInputStream(f1);
			properties.load(fo);
			String index = properties.getProperty("index");
			if (index != null) {
				tipPointer = Integer.parseInt(index.trim());
			}

		} catch (IOException io) {
		} catch (Exception e) {

		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
				}
			}

		}
	}

	private void schedulingTimer() {
		int SESSION_TIMEOUT = 8 * 1000;
		// A daemon timer, so it does not keep the JVM alive; the first advance comes after 8
		// seconds and then repeats every 8 seconds.
		timer = new Timer(true);
		TimerTask timerTask = new TimerTask() {

			public void run() {
				tipPointer++;
				// Wraps the index back to the start: with 5 tips, 4 becomes 0. Each new value is
				// saved so that a later run starts from it.
				tipPointer = tipPointer % tipTexts.size();
				saveTipsPointer(tipPointer);
			}
		};
		timer.scheduleAtFixedRate(timerTask, SESSION_TIMEOUT, SESSION_TIMEOUT);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The constructor already starts a timer, so this only recreates one after removeNotify
		// has cancelled it.
		if (timer == null) {
			schedulingTimer();
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot be rescheduled, so it is dropped and addNotify builds a
			// fresh one.
			timer = null;
		}
	}

	private Font getFont(String fileName) {
		InputStream is = null;
		Font helloKitty = null;
		// A null name gives 24-point serif, and so does any load failure below; success gives the
		// file's font at 15 points, registered with the local graphics environment.
		if (fileName == null) {
			return SERIF_FONT;

		}
		try {
			helloKitty = Font.createFont(Font.TRUETYPE_FONT, getClass().getResource(fileName).openStream());
			helloKitty = helloKitty.deriveFont(Font.PLAIN, 15f);
			// Registering the loaded font into Graphics Environment
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			ge.registerFont(helloKitty);
		} catch (Exception e) {
			helloKitty = SERIF_FONT;
			e.printStackTrace();
		}
		return helloKitty;
	}
}

package com.nokia.phone.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JWindow;
import javax.swing.filechooser.FileFilter;

/**
 * An extension of the JFileChooser which prompts the user to choose a location
 * for the SDK binaries. The location is stored in a file called <i>.bindir</i>.
 * 
 */
public class SdkChooser extends JFileChooser {

	
	public SdkChooser() {
	    super();
        setDialogTitle("Select emulator executable:"); //$NON-NLS-1$
		addChoosableFileFilter(new EmulatorFilter());
	}
	
	/**
	 * Returns the path of the SDKs executable files from <i>sdkDir</i>.
	 * Extracts the value from .bindir file. If <i>.bindir</i> is not found or
	 * does not point to an existing file starts this FileChooser and prompts
	 * the user to browse for the SDK. Writes the selected location into <i>.bindir</i>.
	 */
	public String SelectSDK(String sdkDir) {	
		String emulatorPath = null;
		
		// .bindir is a properties file in sdkDir holding the key emulator.binary.
		String configFilePath = sdkDir + File.separator + ".bindir"; //$NON-NLS-1$	

		// Create properties file from sdkDir path and read the emulator path.
		Properties properties = new Properties();
		FileInputStream in = null;
		try {
		    // A missing or unreadable file is ignored and treated as having no path.
		    properties.load(new FileInputStream(configFilePath));
		} catch (Exception e) { }
		emulatorPath = properties.getProperty("emulator.binary"); //$NON-NLS-1$
		
		// Prompts when the value is missing, empty, or does not name an existing regular file.
		if(emulatorPath==null || emulatorPath.equals("") || !new File(emulatorPath).exists() || !new File(emulatorPath).isFile()) //$NON-NLS-1$
		{	
			// Show file chooser dialog.
        	JWindow window = new JWindow();
        	if (showOpenDialog(window) == JFileChooser.APPROVE_OPTION) {
        	    emulatorPath = getSelectedFile().getAbsolutePath();
        	} else {
        		// If the file wasn't selected exit
        		return null;
        	}
        		
        	// Write the path of the selected file to .bindir file.
        	properties.setProperty("emulator.binary", emulatorPath); //$NON-NLS-1$
        	
        	// A failed write is ignored; the chosen path is still returned, but the user is asked
        	// again next time.
        	try {
            	FileOutputStream out = new FileOutputStream(configFilePath);
        	   	properties.store(out, null);	
        		out.close();
			} catch (Exception e) {
			} 

		}
		
		return emulatorPath;
	}
	
	/**
	 * Private class which handles the filtering of the files according to file
	 * extension.
	 */
	class EmulatorFilter extends FileFilter {
		// Accept all directories and all .exe files.
		public boolean accept(File f) {
			if (f.isDirectory()) 
			    return true;
			// Get the distinctive part of the name which describes the type.
			String extension = getExtension(f);
			// The extension is lowercased, so ".EXE" is accepted too.
			if (extension != null && extension.equals("exe")) //$NON-NLS-1$
				return true;
			
			return false;
		}
	
		// The description of this filter.
		public String getDescription() {
			return "Executables (*.exe)"; //$NON-NLS-1$
		}
	
		// Get the extension of a file.
		private String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');
	
			// A dot at the start or end gives no extension, e.g. ".exe" or "file.".
			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}
	
			return ext;
		}
	}

}

package com.nokia.phone.sdk.util;

import com.nokia.phone.sdk.UEIConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

// class FileUtils
// The class which handles files and folders
public final class FileUtils
{
    // Current temporary directory path in the file system
    private static String tempDirPath = null;

    // Top level pathname that needs to be removed from the generated classpath
    private static String pathToRemove = "";

    // The size to allocate storage for
    private final static int PATH_LENGTH_ESTIMATE = 60;

    //contain the main attributes of the jar's manifest
    private static String originalManifest = "";

    /** Obtains a list of the lib folder files. 
     * 
     * @param emulatorHomeDirPath  Path to home directory of the emulator.
     * @returns an Array of lib files.
     * 
     */
    public static File[] getDefaultAPIClassFiles(String emulatorHomeDirPath)
    {
        File libDir = new File(emulatorHomeDirPath, "lib");

        // Check library folder existence.
        if (!libDir.isAbsolute() && !libDir.exists() && !libDir.isDirectory() && ! libDir.canRead()) 	
            return new File[0];

        
        // listFiles returns null when the path is not a readable directory, so callers can get
        // null as well as an empty array.
        return libDir.listFiles(new JavaLibraryFileFilter());
    }

    //Precondition: classPath is the -bootclasspath argument
    //Postcondition: Returns list of class files in bootclasspath argument
    public static File[] getBootClassPathFiles(String bootclasspath)
    {
        // The folders are separated with comma
        StringTokenizer st = new StringTokenizer(bootclasspath, ","); //$NON-NLS-1$

        LinkedList boot = new LinkedList();

        // Go through each class path item
        while (st.hasMoreTokens())
        {
            // Tokens are trimmed, so spaces around the commas are allowed; an empty argument gives
            // an empty array.
            String file = st.nextToken().trim();

            // Create the file. It must be found, readable and absolute
            File f = new File(file);
            
            // Entries that are missing, unreadable or relative are dropped silently; the order of
            // the rest is kept.
            if (f.exists() && f.canRead() && f.isAbsolute()) {
	            boot.add(f);
            }

        }

        // Declare the return array
        File[] array = new File[boot.size()];
        // Fill the array
        Iterator i = boot.iterator();
        // The array has exactly boot.size() slots, so next() never runs past the list.
        for (int j = 0; j < array.length; j++)
        {
            array[j] = (File)i.next();
        }

        // Return the result
        return array;
    }

    // Builds file paths for API class files. 
    // Arg: array of File objects for which to build their path.
    // Returns Vector of File paths (Strings). 
    public static Vector buildAPIClassFilePath(File []files) throws IOException
    {
        
    	Vector apiClassFilesPathList = new Vector(files.length);
    
        for (int i=0; i<files.length; i++) {
        	// Add canonical path from File object to return vector.
        	apiClassFilesPathList.add(files[i].getCanonicalPath());
        }
        
        return apiClassFilesPathList;
    }

    // Builds canonical file paths from a classpath string.
    // Arg: classpath separated with the platform path separator.
    // Returns Vector of File paths (Strings).
    public static Vector buildClassFilePath(String classPath) throws IOException
    {
        // StringTokenizer skips empty tokens, so "a::b" gives two entries and an empty classpath
        // gives an empty vector. Relative entries resolve against the working directory.
        StringTokenizer st = new StringTokenizer(classPath, File.pathSeparator);
        Vector classFilePathList = new Vector(st.countTokens());

        while (st.hasMoreTokens()) {
            String path = st.nextToken().trim();
            // Add canonical path of the classpath entry to return vector.
            classFilePathList.add(new File(path).getCanonicalPath());
        }

        return classFilePathList;
    }
    
	// Build actual classpath from array of file paths.
	// Arg: Vector with the file paths.
	public static String buildActualClassPath(Vector vec)
	{
	    // Build the actual classpath from the class file paths
	    int size = PATH_LENGTH_ESTIMATE*vec.size();
	    // The capacity is only a hint, e.g. 3 paths reserve 180 chars; the buffer grows if the
	    // paths are longer.
	    StringBuffer sb = new StringBuffer(size);
	    int index2 = 0;
	
	    // Append each class path to the string buffer
	    while (index2 < vec.size())
	    {
	        // Get the current class path
	        String element = (String) vec.elementAt(index2);
	
	        // ["a","b"] becomes "a:b" where the separator is ':'; an empty vector gives "".
	        if (index2 == 0)
	            sb.append(element);
	        else
	            // Add the separator only to between the paths
	            sb.append(File.pathSeparator).append(element);
	        index2++;
	    }
	
	    // The classpath is the buffer converted into a string
	    return sb.toString();
	}    

    // Create a fake jad and return the path to it.
    // Precondition: className represents the class to generate jar and jad for.
    public static String createFakeJadAndJar(String className, String classPath)
    {
        // First create a folder in the temprary folder
        // Jad and the files are going to be in this folder

        // If jad creation was success then we also have the jar file
        try
        {
	    // Checked before any temp directory is made. As a side effect this lookup sets
	    // pathToRemove when the class is found in a folder.
	    if (findClassFile(className, classPath) == null) {
		System.err.println("Emulator: Can't find class file.");

		return null;
	    }

            String tempDir = createTempDir();

            // Create the jad from the temp directory
            String tempJar = createTempJar(
              tempDir,
              classPath,
              className.substring(className.lastIndexOf('.')+1) + ".jar",
              className);
                  
	    // The return value is the jad path, or null after any failure, which is reported on
	    // stderr. The jar is named after the simple class name, e.g. "com.x.Main" gives
	    // "Main.jar".
	    return createTempJad(tempDir, tempJar, className);

	} catch (IOException e) {
	    System.err.println("Emulator: Can't create JAR file.");
	    System.err.println(e.toString());

	    return null;
        }

    }

    // Creates a temporary directory in the file system
    // Returns the path to the newly created folder
    private static String createTempDir() throws IOException
    {

        // Get the default temporary file path
        // Creating the temporary file will create an empty file in that location
        File tempFolder = File.createTempFile("ueiemulator","");
        
        // Delete the empty file
        
        String parentFolderPath = tempFolder.getParent();
        // createTempFile is used only to get a unique name in the system temp folder; the file is
        // deleted and a directory with the same name is created.
        String tempFolderName = tempFolder.getName();
        tempFolder.delete();

        File newDir = new File(parentFolderPath, tempFolderName);
	
        // Create temp directory

        if (!newDir.mkdirs())
        {
            System.err.println("Emulator: Can't create temporary directory to " + newDir.getPath() + ".");
            // No temp directory
            return null;
        }
        // Kept in a static field so getTempDirPath can return it later. On failure above, the
        // previous value stays.
        tempDirPath = newDir.getPath();

        return tempDirPath;
    }

    /*
     * Finds the class file in given classpath. If class is in a jar then
     * it will return this jar instead the class file.
     */
    private static String findClassFile(String theClass, String classPath) throws IOException
    {

        // Found path to class file. If class file found in jar
        // then this is jar.
        String path = null;

        // Change dots to platform spesific separator and add file extension to the class name
        String className = theClass.replace('.', File.separatorChar) + ".class";

        // Go through classpath
        StringTokenizer st = new StringTokenizer(classPath, File.pathSeparator);
        // The first classpath entry that holds the class wins.
        while (st.hasMoreTokens()) {

            // Get current folder from the classpath
            String currFolderPath = st.nextToken().trim();
            File currentPathFile = new File(currFolderPath);

            // If current entry is a folder in the file system
            if (currentPathFile.isDirectory()) {
            
                // Create a new file under the current class folder
                File classFile = new File(currFolderPath, className);
                // If the class file is in this folder then add this folder
                // to the list of actual classpath files
                if (classFile.exists()) {
                    // The classpath root folder is returned, not the class file itself.
                    // pathToRemove changes only on a folder match; a jar match leaves it as it
                    // was.
                    path = currentPathFile.getCanonicalPath();
                    pathToRemove = path;
                    break;
                }
                // If we could not find the class file under current folder then continue
                else {
                    continue;
                }
            }
            else {
                // The classpath will usually include also different files than .jar files
                // Before opening the file we need to check that it is a jar file
                if(!currentPathFile.getName().endsWith(".jar"))
                    continue;
                
                // create jar file to the classpath
                JarFile jarFile = new JarFile(currentPathFile);

                String fileSeparator;

                // Jar entries use '/' as separator
                fileSeparator = "/";

                // Current jar OK?
                if (jarFile.getJarEntry(className.replace(File.separatorChar, fileSeparator.charAt(0))) == null) {
                    // Close Jar
                    jarFile.close();
                    continue;
                }

                // Returns the jar itself; null is returned when no entry holds the class.
                path = jarFile.getName();
                jarFile.close();
            
                break;
            }
        
        } // while (st.hasMoreTokens()) ends

        // If the class originally was in jar then return the path to class file
        // or to the jar in which the class file was.

        return path;
    }

    private static String createTempJar(String tempDirPath, String classPath, String fileName, String theClass) throws IOException {

        // Relies on the caller having found the class already; a null result here would throw
        // NullPointerException.
        String originalClassPathFile = findClassFile(theClass, classPath);
       	
        if (originalClassPathFile.endsWith(".jar")) {
        	
			FileInputStream is = null;
			FileOutputStream os = null;
			File from;
			
			File to = new File(tempDirPath, fileName);
	    
        	from = new File(originalClassPathFile);

			is = new FileInputStream(from);
			os = new FileOutputStream(to);
			try {
				// For a file stream available() reports the bytes left, so this copies the whole
				// jar unchanged, one byte per call.
				while(is.available() > 0) {
					os.write(is.read());
				}
                
				JarFile sourceJarFile = new JarFile(from);
				// The source jar must have a manifest for this call to succeed.
				Attributes mainAttributes = sourceJarFile.getManifest().getMainAttributes();
				
				Iterator it = mainAttributes.entrySet().iterator();
				// Cleared first, so a failure while reading leaves it empty rather than holding an
				// earlier jar's attributes.
				originalManifest = "";
				StringBuffer originalManifestBuffer  = new StringBuffer();
				while(it.hasNext())
				{
					// Each entry prints as "Name=value", e.g. "MIDlet-Name=Game"; createTempJad
					// turns '=' back into ':'.
					originalManifestBuffer.append(it.next());
					originalManifestBuffer.append(UEIConstants.NEWLINE);
				}
				originalManifest = originalManifestBuffer.toString();

			} finally {
				is.close();
				os.close();
			}
			return to.getCanonicalPath(); 
        } else {
        
            File classDirectory = new File(originalClassPathFile);
	        
	        // Create temprary jarfile into temp directory
	        File tempJar = new File(tempDirPath, fileName);
	        FileOutputStream fos = new FileOutputStream(tempJar);
	
	        // Create jar output stream to temporary directory tempJarFile
	        JarOutputStream jar = new JarOutputStream(fos);
	
	        try {
	            // Create manifest
	            createManifestFile(jar, tempDirPath, theClass);
	        
	            // The class folder is its own root, so entries get relative names like
	            // "com/x/Main.class".
	            addToJar(classDirectory, classDirectory, jar);
	        	
	            // Only when the classpath holds more than one entry; a separator in first position
	            // does not count.
	            if (classPath.indexOf(File.pathSeparator) > 0) {
		            StringTokenizer st = new StringTokenizer(classPath, File.pathSeparator);
		            String folderName = "";
		            while (st.hasMoreTokens()) {
		            	folderName = st.nextToken().trim();
		            	File folderToJar = new File(folderName);
		            	// Other folders on the classpath are merged into the same jar; jar files
		            	// on the classpath are not. A duplicate entry name makes putNextEntry fail
		            	// inside addToJar.
		            	if (folderToJar.isDirectory() && !folderToJar.equals(classDirectory)) {
		                    // add the contents of the current directory
		                    File otherDirectory = new File(folderToJar.getCanonicalPath());
							addToJar(otherDirectory, otherDirectory, jar);
		            	}
		            }
	            }
	            
	            
            } finally {
	            // In finally so the jar file is closed even when adding entries fails.
	            jar.flush();
	
	            // Close up the build of the jar
	            jar.close();
            }

            return tempJar.getCanonicalPath();
        }
    }

    private static void createManifestFile(JarOutputStream jar, String tempDirPath, String theClass) throws IOException {

		// Create the manifest to the tempdir
		File manifestDir = new File(tempDirPath, "META-INF"); //$NON-NLS-1$
		// The manifest is written to disk in the temp folder first and then copied into the jar.
		manifestDir.mkdirs();
			
	    File manifest = new File(manifestDir.getCanonicalPath(), "MANIFEST.MF"); //$NON-NLS-1$
	    FileOutputStream fos = new FileOutputStream(manifest);
	    OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$

	    MessageFormat mf = new MessageFormat(UEIConstants.MANIFEST_FILE_PATTERN);
	  	
	  	// Pattern arguments: class name, fully qualified class
	    String[] args = new String[] {
	            FileUtils.resolveClassName(theClass), 
	            theClass
	    }; 

	    
	    // Rows are wrapped to the manifest line length before writing.
	    writer.write(splitRows(mf.format(args)));	
	    // Closed before reading back so every byte is on disk when it is copied.
	    writer.close();  	
	    
	    FileInputStream fis = new FileInputStream(manifest);
	    try {
		    // Initialize listing entry for manifest  
		    jar.putNextEntry(new JarEntry("META-INF/MANIFEST.MF"));  //$NON-NLS-1$
		    // Add manifest file to jar file.
		    while(fis.available() > 0) {
				jar.write(fis.read());
			}
		    
	    } finally {
		    // Close the inputstream
			fis.close();
			
			// Close listing entry
			jar.closeEntry();
	    }

    }

    // Add folder structure to the jar
    private static void addToJar(File rootDir, File item, JarOutputStream jarOut)
            throws IOException, FileNotFoundException {
        JarEntry entry = null;

        // Add files from current item to jar, if current item is folder then
        // recursively call itself for adding subfolders' structure.
        File[] filesInCurrentFolder = item.listFiles();
      
        for (int i = 0; i < filesInCurrentFolder.length; i++) {
            // If current file is folder then go through it
            if (filesInCurrentFolder[i].isDirectory()) {
                addToJar(rootDir, filesInCurrentFolder[i], jarOut);
            } else {
        	
		FileInputStream fis = new FileInputStream(filesInCurrentFolder[i]);
		String entryName = filesInCurrentFolder[i].getCanonicalPath();
		// Path relative to the root, e.g. root "/t/cls" and file "/t/cls/a/B.class" give
		// "a/B.class"; the +1 drops the separator.
		entryName = entryName.substring(rootDir.getCanonicalPath().length()+1, entryName.length());
		// File.separatorChar is '\' on Windows and '/' elsewhere; jar entries use '/'
		entryName = entryName.replace(File.separatorChar, '/');
		entry = new JarEntry(entryName);

		try {
		    // A failing entry, including a duplicate name, ends only this folder level; its
		    // remaining files are skipped and parent levels go on.
		    jarOut.putNextEntry(entry);
		} catch (IOException ie) {
		    System.out.println("Warning: IO exception: "
		           + ie.getMessage() + "\n when adding a file "
		           + entry.getName() + "into temporary jar"); 
		    return;
		}

		while (fis.available() > 0) {
		    jarOut.write(fis.read());
		}

		fis.close();
		// Close listing entry
		jarOut.closeEntry();
	    }
        }
    }

    // Creates a temporary jad file to the temp directory, which is created with
    // a temporary name
    // Returns the whole path to the jad file, included the file name.
    // Throws exception if the jad file creation was not successful
    private static String createTempJad(String parentDirPath, String jarFilePath, String theClass)
    throws IOException 
    {
    	
        FakeJAD fj = new FakeJAD(theClass);

        // Actual creation of the jad file

        // Create new jad file in temporary directory path
        File tempJadFile = new File(parentDirPath,
                        fj.getName() + ".jad" ); //$NON-NLS-1$

        	
		File jarFile = new File(jarFilePath);
		
		// Only the file name, so the jad refers to the jar in the same folder.
		fj.setJARURL(jarFile.getName());
		// The size is read after the jar has been closed, so it is final.
		fj.setJARSize(jarFile.length());
		
        // Write a determined jad to the file
        FileOutputStream fos = new FileOutputStream(tempJadFile); 
        OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$
        
        
        
		String jadContent = fj.toString();
		// originalManifest is static and holds the attributes from the last jar copied by
		// createTempJar.
		if(!originalManifest.toString().equals("")) 
		{ 
			// Every character of NEWLINE is a delimiter and empty lines are skipped.
			StringTokenizer st = new StringTokenizer(jadContent, UEIConstants.NEWLINE); 
			StringTokenizer stManifest = new StringTokenizer(originalManifest, UEIConstants.NEWLINE); 
			String[] manifest = new String[stManifest.countTokens()];
			int x = 0;
			while(stManifest.hasMoreTokens())
			{
				manifest[x] = stManifest.nextToken();
				x++;
			}
			
			StringBuffer manAsBuffer = new StringBuffer();
			
			// Prefer the original manifest's value for each jad field
			while(st.hasMoreTokens()) 
			{ 
				String line = st.nextToken();
				// Each jad line must contain ':' or substring throws.
				String fieldName = line.substring(0, line.indexOf(':'));
				boolean mainAttributeFound = false;
				for(int i = 0; i < manifest.length; i++) 
				{ 
					// Matching is by prefix, so the first manifest line starting with the field
					// name is taken. Manifest attributes with no matching jad field are dropped.
					if(manifest[i].startsWith(fieldName)) 
					{
						manAsBuffer.append(manifest[i]);
						mainAttributeFound = true;
						break;
					}
				}
				
				if(!mainAttributeFound)
				{
					manAsBuffer.append(line);
				}	
				manAsBuffer.append(UEIConstants.NEWLINE);
			}
		
		jadContent = manAsBuffer.toString();
		// Turns "Name=value" into "Name:value"; any '=' inside values is changed too.
		jadContent = jadContent.replace('=',':');
	    }
        
		writer.write(jadContent);
        
        writer.flush();
        // Close up the file
        writer.close();
        
        writer = null;
        
        return tempJadFile.getCanonicalPath();
    }

	/**
	 * Jar manifest lines may be at most 72 bytes with the line end; each chunk here stays under 70
	 * UTF-8 bytes. A 150-byte ASCII row becomes 69, then " "+69, then " "+12. Empty rows are
	 * dropped.
	 */
	private static String splitRows(String modifiedManifest) {
    	
		StringTokenizer st =  new StringTokenizer(modifiedManifest, UEIConstants.NEWLINE);
		StringBuffer sb = new StringBuffer();

		// split rows to chunks shorter than 70 bytes, continuation rows start with a space
		try {
			while(st.hasMoreTokens()) {
				String row = st.nextToken();
				int position = rowSplitPosition(row);
				sb.append(row.substring(0, position)).append(UEIConstants.NEWLINE);
				row = row.substring(position);
				while (row.getBytes("UTF-8").length>0) { //$NON-NLS-1$
					position = rowSplitPosition(row);
					sb.append(" ").append(row.substring(0, position)).append(UEIConstants.NEWLINE); //$NON-NLS-1$
					row = row.substring(position);
				}
			}
		} catch (UnsupportedEncodingException e) {
			System.err.println("Emulator: WARNING! Couldn't split rows to 72 byte chunks"); //$NON-NLS-1$
			return modifiedManifest;
		}
		return sb.toString();
		
	}

	private static int rowSplitPosition(String row) throws UnsupportedEncodingException {
		while (true) {
			// Trims one character at a time until the UTF-8 length is below 70: 100 ASCII chars
			// give 69, 40 two-byte chars give 34 (68 bytes).
			if (row.getBytes("UTF-8").length<70) { //$NON-NLS-1$
				break;
			}
			row = row.substring(0, row.length()-1);
		}
		return row.length();
	
	}
	
	/**
	 * Empties the directory and file given as a parameter.
	 * @param directory
	 */
    public static void emptyDirectory(File directory)
    {
        // A null or missing directory is a no-op.
        if (directory == null || !directory.exists())
            return;
        
        try {
            // Go through files and directories
			File [] children = directory.listFiles();
            // listFiles gives null for a non-directory or an I/O error; then only the delete below
            // is tried.
            if (children != null) {
                for (int i=0; i<children.length; i++) {
                    File child = children[i];
                    // The recursive call deletes the subdirectory itself as well, so the whole
                    // tree is removed, not just emptied.
                    if (child.isDirectory()) {
                        // Empty subdirectory making recursive call to this same method
                        emptyDirectory(child);
                    } else {
                        // Delete single file
                        if (!child.delete()) 
                            System.err.println("Emulator: Could not delete "+child.getPath());
                    }
                }
            }

            // Now delete directory
            if (!directory.delete())
                System.err.println("Emulator: Could not delete "+directory.getPath());
            
        } catch (SecurityException e) {
            System.err.println("Emulator: couldn't empty temporary directory");
        } catch (Exception e) {
            System.err.println("Emulator: couldn't empty temporary directory");
        }

    }



    // Returns name of class.
    // Arg: fully qualified class name
    public static String resolveClassName(String mainClass)
    {
        // Get the name of the class from the last dot in class name.
        int index = mainClass.lastIndexOf('.');
        // No dot gives index -1, so the whole name is returned.
        return mainClass.substring(index+1);
    }

    // Getter function to get path to current temporary folder.
    // Returns String of the temp folders path
    public static String getTempDirPath()
    {
        // Null until createTempDir succeeds.
        return tempDirPath;
    }

    // Getter for the top level directory that needs to be removed from the genetared classpath
    // Return String location of the top level root dir to be removed from generated classpath
    public static String getPathToRemove()
    {
        // "" until a class is found in a folder; afterwards holds the last such folder.
        return pathToRemove;
    }
    public static String getOriginalManifest() 
    {
 	   // "" unless a jar was copied; lines read "Name=value".
 	   return originalManifest;
    }

}

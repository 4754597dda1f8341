/*
 * Loads an XML configuration tree into configRoot from a file path, a root plus file name, a
 * stream or a byte array, then answers typed queries by walking named children of that tree. Most
 * getters descend from the root into one section element, then either take a named child or scan
 * all children for a matching name and attribute, and fall back to a default (empty string, empty
 * array, null, 0 or -1) when an element is absent. Most element and attribute names pass through
 * decodeString before each lookup. Ports and the current Skin live in fields outside the tree, and
 * save writes the tree back to configurationFile.
 */
package com.nokia.phone.sdk.concept.util.config;

import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.TypeConverter;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;
import com.nokia.phone.sdk.concept.util.xml.XMLWriter;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * This class represents the setup configuration items read from an XML
 * configuration file.
 *
 */
public class ConfigurationBase {
    /**
     * Parsed tree read by every query and by save; the file-path and stream constructors throw
     * rather than leave it null.
     */
    protected XMLElement configRoot;
    /**
     * Kept with a trailing separator by setExecHomeDir; findSettingValue builds paths starting
     * from it.
     */
    private String execHomeDir;
    /**
     * Target of save; set by the file-based constructors or setConfigurationFile, and unset after
     * the stream and byte-array constructors.
     */
    protected String configurationFile;
    
	/**
	 * The port fields are never read from the XML tree; only their setters change these defaults.
	 */
	private int commandPort = 3400;
	private int mirrorPort = 3401;
	/**
	 * Stays -1 until setParentPort is called.
	 */
	private int parentPort = -1;
	/**
	 * Assigned only by loadSkin on a name match, so it is null until then.
	 */
	private Skin currentSkin;

    public ConfigurationBase(String filename)
    {

        // When the decoded property name is non-empty, the home directory comes from that system
        // property; otherwise execHomeDir is left as it is.
        if (decodeString("").length() > 0)
            setExecHomeDir(System.getProperty(decodeString("")));
        // The path is home directory, a decoded segment, a separator and then the caller's file
        // name.
        File file = new File( execHomeDir +decodeString("")+ File.separator+filename);
        if (!file.exists()) {
        	file = new File(execHomeDir +decodeString("")+ File.separator+filename);
        }
        if(file.exists() == false)
        {
        	// A missing file is reported as a NullPointerException whose message carries the file
        	// name and home directory, before any stream is opened.
        	throw new NullPointerException(decodeString("")+filename+decodeString("")+execHomeDir+ decodeString(""));
        }
        InputStream is = null;
        
        // Read and parse exceptions are swallowed here; the null check after the finally block
        // turns them into an IllegalArgumentException.
        try
        {
            is = new FileInputStream(file);
            XMLParser parser = new XMLParser();
            configRoot =
                parser.parseStream(is);            
        }
        catch(Exception e)
        {
            // a file that cannot be read fails below, as a malformed one does
        }        
        finally
        {
            try
            {
                // Runs whatever the parse result; any exception from close, including when the
                // stream was never opened, is ignored.
                is.close();
            }
            catch(Exception e) {}
        }
        if (configRoot == null)
            throw new IllegalArgumentException("Configuration not readable: " + file.getAbsolutePath());
        Log.info(decodeString("")+file.getAbsolutePath());
        // Recording the absolute path makes save overwrite the same file that was read.
        setConfigurationFile(file.getAbsolutePath());
    }
    
    public ConfigurationBase(String root, String filename) {
       
        // Uses parseXMLData rather than parseStream, and any exception is printed and swallowed
        // instead of thrown.
        XMLParser parser = new XMLParser();
        InputStream is = null;
        try {
        	File temp = new File(root+File.separator+filename);
            is = new FileInputStream(temp);
            configRoot = parser.parseXMLData(is);
            // The home directory and file path are set only after parsing succeeds, so a failed
            // read leaves all three fields unset.
            setExecHomeDir(root);
            setConfigurationFile(root+File.separator+filename);
        } catch(Exception e) {
        	e.printStackTrace();
        }

    }
    
    public ConfigurationBase(InputStream is)
    {
        // The caller keeps ownership of the stream; it is not closed here, and configurationFile
        // stays unset.
        XMLParser parser = new XMLParser();        
        configRoot = parser.parseStream(is);
        if (configRoot == null)
            throw new IllegalArgumentException("Configuration not readable");
        if (decodeString("").length() > 0)
            setExecHomeDir(System.getProperty(decodeString(""))); 
    }
    
    public ConfigurationBase(byte[] bytes)
    {
        // No null check and no home directory are applied on this path.
        XMLParser parser = new XMLParser();
        configRoot = parser.parseBytes(bytes);
    }
    
    public void setExecHomeDir( String dir )
    {
        // Appends the separator only when it is missing: with "/" as separator, "/opt/app" becomes
        // "/opt/app/" and "/opt/app/" is unchanged. A null dir fails on endsWith.
        if(!dir.endsWith(File.separator))
        {
            dir = dir + File.separator;
        }        
        execHomeDir = dir;
    }
    
    /**
     * Scans the children of a decoded section for the first element whose name matches a decoded
     * tag and whose decoded key attribute equals value, both compared case-insensitively. A match
     * that lacks the requested attribute does not end the scan; later matches are still tried.
     */
    private String findSettingValue(String value, String attribute) {
        XMLElement testcfg =
            configRoot.getChild(decodeString(""));
            
        if(testcfg == null) {
            // A missing section yields an empty string, the same result as no matching element.
            return "";
        }
            
        XMLElement[] children = testcfg.getChildren();
            
        if(children != null){
            for(int i = 0; i < children.length; i++) {
                String tmp = decodeString("");
                if(children[i].getName().equalsIgnoreCase(tmp)){
                    if(children[i].containsAttribute(decodeString("")) &&
                        children[i].getAttributeValue(decodeString(""))
                        .equalsIgnoreCase(value)) {
                        if(children[i].containsAttribute(attribute)) {
                            // For one decoded attribute name the value is returned as a path under
                            // the home directory and three decoded folders; every other attribute
                            // is returned as stored.
                            if(attribute.equalsIgnoreCase(decodeString(""))){
                                return getExecHomeDir()+File.separator+decodeString("")+File.separator+decodeString("")+File.separator+decodeString("")
                                        +File.separator+children[i].getAttributeValue(attribute);
                            }else
                            {
                                return children[i].getAttributeValue(attribute);
                            }
                        }
                    }
                }
            }
        }
        return "";
    }
    
    /**
     * The five setting getters differ only in the decoded value and attribute passed to
     * findSettingValue, and each returns "" when nothing matches.
     */
    public String getPrimarySetting() {
        return findSettingValue(decodeString(""),decodeString(""));
    }

    public String getSecondarySetting() {
        return findSettingValue(decodeString(""), decodeString(""));
    }

    public String getTertiarySetting() {
        return findSettingValue(decodeString(""), decodeString(""));
    }
    
    public String getQuaternarySetting() {
        return findSettingValue(decodeString(""), decodeString(""));
    }

    public String getQuinarySetting() {
        return findSettingValue(decodeString(""), decodeString(""));
    }    
    public String getExecHomeDir()
    {
        return execHomeDir;
    }
        
    public XMLElement getConfigRoot()
    {
        return configRoot;
    }
    
    public void setConfigurationFile(String filename)
    {
        this.configurationFile = filename;
    }    
    
    public void save()
    {
        try
        {

            
            // Overwrites the whole file with the current tree; any exception, including a null
            // configurationFile, is logged through Log.fatal and not rethrown.
            FileOutputStream fOut = new FileOutputStream(configurationFile);
           
            //Save XML data
            XMLWriter writer = new XMLWriter();
            writer.writeXMLFile( configRoot, fOut );

            fOut.close();
        }
        catch( Exception e )
        {
            Log.fatal(this,decodeString(""), decodeString("")+e);
        }
        
    }

    /**
     * Network bandwidth limitation as four values: the first pair of
     * percentage and delay, then the second pair. Returns an empty array
     * when no limitation is configured.
     *
     */
    public int[] getNetworkRestriction()
    {
        // Result layout is {percentage1, delay1, percentage2, delay2}, filled only when the
        // network element's decoded boolean flag is true.
        XMLElement testcfg =
            configRoot.getChild(decodeString(""));
            
        if(testcfg != null) {
            XMLElement network =
                testcfg.getChild(decodeString(""));
                
            if(network != null && network.getBooleanAttribute(decodeString(""))) {
                int[] retval = new int[4];
                retval[0] = 0;
                retval[1] = 0;                
                retval[2] = 0;
                retval[3] = 0;                
                
                // The first cap attribute fills both pairs, so a single configured cap applies to
                // both.
                if(network.containsAttribute(decodeString(""))) {
                    int cap = network.getIntAttribute(decodeString(""));
                    int[] splitCap = decodeBandwidth(cap);
                    retval[0] = splitCap[0];
                    retval[1] = splitCap[1];
                    retval[2] = splitCap[0];
                    retval[3] = splitCap[1];
                }
                
                if(network.containsAttribute(decodeString(""))) {
                    int cap = network.getIntAttribute(decodeString(""));
                    int[] splitCap = decodeBandwidth(cap);
                    // The second cap overrides only the second pair, and also fills the first pair
                    // when no first cap was set.
                    retval[2] = splitCap[0];
                    retval[3] = splitCap[1];
                    
                    if(retval[0] == 0) {
                        retval[0] = splitCap[0];
                        retval[1] = splitCap[1];
                    }
                }
                
                // A zero first percentage means nothing usable was configured, so callers see an
                // empty array rather than zeros.
                if(retval[0] == 0) {
                    return new int[0];
                }
                return retval;
            }            
        }
        return new int[0];
    }
    
    /**
     * Splits the given bandwidth cap into a speed percentage and a delay.
     */
    private int[] decodeBandwidth(int cap) {
        // Rounds the cap down to a multiple of 8 and divides by 8: 12000 gives 1500, and 8003
        // gives 1000.
        cap = (cap - (cap % 8)) / 8;
        // Rounds down to a multiple of 10, and the delay is a tenth of that: 1500 gives a delay of
        // 150 at 100 percent.
        int rounded = cap - (cap % 10);
        int delay = rounded/10;
        
        int prcnt = 100;
        // Below 75 the delay is clamped to 75 and the percentage becomes 1000 over the integer
        // quotient rounded/75: a cap of 4000 gives 500, and 500/75 = 6, so 1000/6 = 166 with delay
        // 75.
        if (delay < 75) {
            delay = 75;
            prcnt = 1000 / (rounded / delay);            
        }
        
        int[] retval = new int[2];
        retval[0] = prcnt;
        retval[1] = delay;
        return retval;
    }
        
    public int getJARSizeRemaining(int jarSize)
    {
        // Returns the configured limit minus jarSize when the limit is enabled and present,
        // otherwise 16 MiB minus one byte (16777215).
        XMLElement testcfg =
            configRoot.getChild(decodeString(""));
            
        if(testcfg != null) 
        {
            XMLElement jarsize =
                testcfg.getChild(decodeString(""));
                
            if(jarsize != null && jarsize.getBooleanAttribute(decodeString(""))) {
                if(jarsize.containsAttribute(decodeString(""))) 
                {
                    int remainder = 0;
                    int limit = jarsize.getIntAttribute(decodeString(""));
                    // Goes negative when jarSize exceeds the limit; callers must treat values
                    // below zero as over the limit.
                    remainder = limit- jarSize;
                    return remainder;
                }
            }            
        }
        return (16 * 1024 * 1024 - 1);  //that's the default        
    }
    
    
    public int getJARSizeLimit()
    {
        // Reads the same element and attributes as getJARSizeRemaining, but returns 0 rather than
        // 16 MiB - 1 when no limit is configured.
        XMLElement testcfg =
            configRoot.getChild(decodeString(""));
            
        if(testcfg != null) 
        {
            XMLElement jarsize =
                testcfg.getChild(decodeString(""));
                
            if(jarsize != null && jarsize.getBooleanAttribute(decodeString(""))) {
                if(jarsize.containsAttribute(decodeString(""))) 
                {
                    int limit = jarsize.getIntAttribute(decodeString(""));
                    return limit;
                }
            }            
        }
        return 0;  //that's the default        
    }
        
    
    
    public String getSettingValue()
    {
        // Starts from a decoded default that is replaced only when the element and its attribute
        // both exist.
        String retval = decodeString("");
        XMLElement testcfg =
            configRoot.getChild(decodeString(""));
            
        if(testcfg != null) {
            XMLElement jdk =
                testcfg.getChild(decodeString(""));
                
            if(jdk != null) {
                if(jdk.containsAttribute(decodeString(""))) {
                    retval = jdk.getAttributeValue(decodeString(""));
                }
            }
        }
        
        return retval;
    }
    
    public String[] getChildNames()
    {
        XMLElement testcfg =
            configRoot.getChild(decodeString(""));
            
        if(testcfg != null) {
            XMLElement jdk =
                testcfg.getChild(decodeString(""));
                
            if(jdk != null) {
                // Names are returned in document order with duplicates kept; null means the
                // section, the element or its children array is missing.
                XMLElement[] childs = jdk.getChildren();
                if(childs != null){
                    String[] names = new String[childs.length];                
                    for(int i = 0; i < childs.length; i++) {
                        names[i] = childs[i].getName();
                    }
                    
                    return names;
                }
            }
        }
        return null;

    }


    public String[] getAttributeValues()
    {
	    try{
            XMLElement testcfg =
                configRoot.getChild(decodeString(""));
                
            if(testcfg != null) {
                XMLElement[] jdk =
                    testcfg.getChildren();
                    
                // Collects, in document order, the decoded attribute from each direct child that
                // has the decoded name; no matches gives an empty array, while a missing section
                // or any exception gives null.
                java.util.Vector vec = new java.util.Vector();
                    
                for(int i = 0; i < jdk.length; i++) {
                    
                    if(jdk[i].getName().equals(decodeString(""))){
                        if(jdk[i].containsAttribute(decodeString(""))){
                            vec.addElement(jdk[i].getAttributeValue(decodeString("")));
                        }
                    }
                }
                // The raw Vector is copied element by element into a typed String array.
                Object[] objarray = vec.toArray();
                String[] array = new String[objarray.length];
                for(int j = 0; j < objarray.length; j++) {
                    array[j] = (String)objarray[j];
                }
                return array;
            }
	    }
	    catch(Exception e)
	    {
		    e.printStackTrace();
		    return null;
	    }
        return null;
    }
    
    
    public String[] getGroupValues(String group)
    {
    	try{
            XMLElement testcfg =
                configRoot.getChild(decodeString(""));

            if(testcfg != null) {
                XMLElement[] jdk =
                    testcfg.getChildren();

                // Only the first child group whose key attribute equals group is used; null means
                // no group matched.
                for(int i = 0; i < jdk.length; i++) {

                    if(jdk[i].getName().equals(decodeString("")) && jdk[i].containsAttribute(decodeString("")) && 
                        jdk[i].getAttributeValue(decodeString("")).equals(group)) {

                        XMLElement[] path = jdk[i].getChildren();

                        java.util.Vector vec = new java.util.Vector();

                        for(int j = 0; j < path.length; j++) {
                            if(path[j].getName().equals(decodeString("")) && path[j].containsAttribute(decodeString(""))) {
                                vec.addElement(path[j].getAttributeValue(decodeString("")));
                            }
                        }
                        Object[] objarray = vec.toArray();
                        String[] array = new String[objarray.length];
                        for(int j = 0; j < objarray.length;j++)
                        {
                            array[j] = (String)objarray[j];
                        }
                        return array;
                    }
                }
            }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return null;
    	}

        return null;
    }
    
    public int[] getGroupIntValues(String group)
    {
		try{
            // The output order follows getChildNames, not the group's own order: with names [a, b]
            // and group children b=2 then a=1, the result is [1, 2]. A name listed twice in
            // getChildNames adds its values twice.
            String[] names = getChildNames();
			XMLElement testcfg =
				configRoot.getChild(decodeString(""));
			
			if(testcfg != null) {
				XMLElement[] jdk =
					testcfg.getChildren();

				for(int i = 0; i < jdk.length; i++) {

					if(jdk[i].getName().equals(decodeString("")) && jdk[i].containsAttribute(decodeString("")) && 
						jdk[i].getAttributeValue(decodeString("")).equals(group)) {

						XMLElement[] path = jdk[i].getChildren();

						java.util.Vector vec = new java.util.Vector();

						for(int s = 0; s < names.length; s++) {
                            for(int j = 0; j < path.length; j++){
                                if(path[j].getName().equals(names[s]) && path[j].containsAttribute(decodeString(""))) {
                                    int a = path[j].getIntAttribute(decodeString(""));
                                    Integer A = new Integer(a);
                                    vec.addElement(A);
                                }
                            }
						}
						Object[] objarray = vec.toArray();
						int[] array = new int[objarray.length];
						for(int j = 0; j < objarray.length;j++)
						{
							array[j] = ((Integer)objarray[j]).intValue();
						}
						return array;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Also reached when getChildNames returns null, since names.length then throws; the
			// caller gets null.
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
    
    
   	/**
     * Should the vibra api be enabled or disabled 
     */
   	public boolean isVibraSupported () {
        // Descends two decoded levels, then the first feature whose name and decoded attribute
        // value both match, ignoring case, decides the result through its boolean attribute. A
        // missing level, no match or any exception gives false.
        try {
            XMLElement rootElement = configRoot.getChild(decodeString(""));
            if (rootElement == null) return false;
            
            rootElement = rootElement.getChild(decodeString(""));
            if (rootElement == null) return false;
            
            XMLElement[] features = rootElement.getChildren();
            if (features == null) return false;            

            for (int counter = 0; counter < features.length; counter++) {
            	
            	String tmp = decodeString("");
            	if (!features[counter].getName().equalsIgnoreCase(tmp) ||
            		 !features[counter].getAttributeValue(
            		 	decodeString("")).equalsIgnoreCase(decodeString(""))) continue;
            	                		
                 
                return features[counter].getBooleanAttribute(decodeString(""));
            }            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }   	
    
    
	public boolean isFeatureEnabled() {
		// The first decoded boolean attribute acts as an enable gate; only when it is true is the
		// second one returned.
		XMLElement testcfg =
			configRoot.getChild(decodeString(""));
					
		if(testcfg != null) {
			XMLElement feature =
				testcfg.getChild(decodeString(""));			
					
			if(feature != null && feature.getBooleanAttribute(decodeString("")))
			{		
				return feature.getBooleanAttribute(decodeString(""));			
			}		
		}
		return false;
	}

    /**
     * Searches every group whose key attribute equals nodevalue and returns the int attribute of
     * the first child named attvalue. It returns -1 when nothing matches, and on an exception it
     * also prints both arguments.
     */
    private int findIntSetting(String nodevalue, String attvalue) {
        
       try{
           XMLElement testcfg =
               configRoot.getChild(decodeString(""));
               
           if(testcfg != null) {
               XMLElement[] jdk =
                   testcfg.getChildren();
                   
               for(int i = 0; i < jdk.length; i++) {
                   
                   if(jdk[i].getName().equals(decodeString("")) && jdk[i].containsAttribute(decodeString("")) && 
                       jdk[i].getAttributeValue(decodeString("")).equals(nodevalue)) {
                       
                       XMLElement[] path = jdk[i].getChildren();                        
                       for(int j = 0; j < path.length; j++) {
                           if(path[j].getName().equals(attvalue) && path[j].containsAttribute(decodeString(""))) {
                               int a = path[j].getIntAttribute(decodeString(""));
                               return a;
                           }
                       }
                   }
               }
           }
       }
       catch(Exception e)
       {
    	   System.out.println(decodeString(""));
    	   System.out.println(decodeString("")+attvalue);
    	   System.out.println(decodeString("")+nodevalue);
       	e.printStackTrace();
       }
       
       return -1;
    }

	public String[] getSupportedProtocols()
	{
		XMLElement testcfg =
			configRoot.getChild(decodeString(""));
		
		if(testcfg == null)
		{
			// A missing section or network element is logged through Log.fatal, and an empty array
			// is returned rather than null.
			Log.fatal(this,decodeString(""), decodeString(""));
			return new String[0];
		}
		XMLElement network =
			testcfg.getChild(decodeString(""));
		
		if(network == null)
		{
			Log.fatal(this, decodeString(""),
			decodeString(""));
			return new String[0];
		}
		
		int count = network.countChildren(decodeString(""));
		String[] protocols = new String[count];
		for(int p = 0; p < count; p++)
		{
			// Each protocol comes from the p-th child with the decoded tag, and its attribute is
			// trimmed of surrounding whitespace.
			protocols[p] = network.getNthChild(decodeString(""),p).
				getAttributeValue(decodeString("")).trim();
		}
		
		return protocols;
	}
	
	/**
     * Gets effective memory limit.
     * @return int representing the memory limitation.  0 (zero) means 
     * "no limit".
     */
    public int getMemoryLimit() {
        // Applies only when the element's decoded boolean flag is true and the value attribute
        // exists; any other case returns 0, meaning no limit.
        XMLElement testcfg =
            configRoot.getChild(decodeString(""));
            
        if(testcfg != null) {
        	
            XMLElement ram =
                testcfg.getChild(decodeString(""));
                
            if(ram != null && ram.getBooleanAttribute(decodeString(""))) {
            
            	if(ram.containsAttribute(decodeString(""))) {
            
            		String att = "";            	
            		try {
	                    att = ram.getAttributeValue(decodeString(""));	                    
		                // When the first suffix test matches, the last character is dropped and
		                // the number is shifted left by 10 (times 1024, so 64 becomes 65536); the
		                // second test shifts by 20 (times 1048576).
		                if(att.toLowerCase().endsWith("")) {
		                	att = att.substring(0, att.length() - 1); 	                	
		                    return Integer.parseInt(att) << 10;	                		                	
		                } 
		                if(att.toLowerCase().endsWith("")) {
		                	att = att.substring(0, att.length() - 1); 	                	
		                    return Integer.parseInt(att) << 20;                                                                	
		                }
		                
	                    return Integer.parseInt(att);

            		} catch(Exception e) {
            			// A value that fails to parse is logged with the raw text and falls
            			// through to 0, so a bad value means no limit.
            			Log.error(e, this, decodeString(""),
            				decodeString("")+att);
                    }		                            
                } 
            }
            
        }
        
        return 0;    	
	}
	
	public XMLElement getXMLElement(String name)
	{
		// The name is passed to getChild as given, without decodeString, unlike the other lookups.
		return configRoot.getChild(name);
	}

	public int getCommandPort()
	{
		return commandPort;
	}
	
	public void setCommandPort(int port)
	{
		this.commandPort = port;
	}
	
	public int getMirrorPort()
	{
		return mirrorPort;
	}
	
	public void setMirrorPort(int port)
	{
		this.mirrorPort = port;
	}
	
	public int getParentPort()
	{
		return parentPort;
	}
	
	public void setParentPort(int port)
	{
		this.parentPort = port;
	}
	
	/**
	 * Gets the skin that has been currently set.  May be null if no
	 * skin has been loaded.
	 * @return the skin.
	 */
	public Skin getCurrentSkin()
	{
		return this.currentSkin;
	}
	
	/**
	 * Loads up the skin specified.  Non-existent skins are ignored.
	 * @param name the name of the skin to load.  If null, nothing is loaded.
	 */
	public void loadSkin(String name)
	{
		// Scans root children with the skin tag by index; the first whose decoded name attribute
		// equals name exactly, case-sensitively, becomes currentSkin. No match leaves any earlier
		// skin in place.
		if(name != null)
		{
			int count = getSkinCount();
			for(int i = 0; i < count; i++)
			{
				XMLElement xml = this.configRoot.getNthChild(decodeString(""), i);
				String skinName = 
					xml.getAttributeValue(decodeString(""));
				if(skinName != null)
				{
					if(skinName.equals(name))
					{
						this.currentSkin = new Skin(xml);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the number of installed skins.
	 * @return the number of installed skins.
	 */
	public int getSkinCount()
	{
		// Counts only direct children of the root that carry the decoded skin tag.
		return this.configRoot.countChildren(decodeString(""));
	}
	
	/**
	 * Gets a list of skin names.
	 * @return the names of the skins available, or null when there are none.
	 */
	public String[] getSkinNames()
	{
		// Returns null rather than an empty array when there are no skins. Names are trimmed here,
		// but loadSkin compares untrimmed attribute values.
		if (getSkinCount() == 0)
			return null;
		String[] names = new String[getSkinCount()];
		for(int i = 0; i < names.length; i++)
		{
			XMLElement cs = this.configRoot.getNthChild(decodeString(""), i);
			names[i] = cs.getAttributeValue(decodeString("")).
				trim();			
		}
		
		return names;
	}
	
	/**
	 * Gets the window area.
	 * @return the window area rectangle (x, y, width, height).
	 */
	public Rectangle getWindowArea()
	{
		// Each step of the three-level descent tolerates a missing parent, so any missing level
		// yields null.
		XMLElement xml = this.configRoot.getChild(decodeString(""));
		xml = xml == null ? null : xml.getChild(decodeString(""));
		xml = xml == null ? null : xml.getChild(decodeString(""));
		if(xml == null)
		{
			return null;
		}
		String str = xml.getAttributeValue(decodeString(""));
		if (str==null) return null;
		// TypeConverter turns the attribute into an int array, whose first four entries become x,
		// y, width and height.
		int[] args = (int[]) TypeConverter.convert(str, int.class);
		return new Rectangle(args[0], args[1], args[2], args[3]);
	}

    private static String decodeString(String text)
    {
        // Position i is XORed with a key chosen by i % 5 from the cycle 97, 16, 47, 59, 67.
        // Because XOR undoes itself, the same call both encodes and decodes; for example, char
        // code 65 at index 1 becomes 65 ^ 16 = 81.
        char[] data = text.toCharArray();
        int len = data.length;
        // strings of one character or less are stored as they are
        if (len > 1) {
            for (int i = 0; i < len; i++) {
                int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 67 : 59
                                                 : 47
                                      : 16
                                          : 97;
                data[i] = (char) (data[i] ^ key);
            }
        }
        return new String(data);
    }
}

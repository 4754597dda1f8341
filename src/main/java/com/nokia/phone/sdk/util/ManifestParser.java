package com.nokia.phone.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.Manifest;

/**
* ManifestParser class.
* Reads the attributes from a MANIFEST file.
*/

public class ManifestParser
{

    private String buffer = null;

    public ManifestParser( Manifest manifest )
    {
      try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

          manifest.write( baos );

          // Manifest.write wraps lines at 72 bytes and ends them with "\r\n", so a long value is
          // split over continuation lines.
          buffer = baos.toString(); 
            
      } catch (IOException ex) {
          System.out.println( "ManifestParser - IOException: " + ex );
      }
    }




    // Returns the value, if attribute not found, null
    public String getAttribute( String attribute )
    {
    
      // Null when writing the manifest failed in the constructor.
      if (buffer == null ) return null;

      String match = null;
      
      try {
	    StringTokenizer st = new StringTokenizer( buffer,"\n" );
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        // Matches only at line start with the exact name and a colon, so "MIDlet-1" does not match
        // "MIDlet-10:". Continuation lines (leading space) are joined; trailing '\r' is dropped.
        if (token.indexOf(attribute+":")== 0 ) {
              match = stripCR( token ).substring(attribute.length()+1);
              while (st.hasMoreTokens()) {
                String next = st.nextToken();
                if (!next.startsWith(" ")) break;
                match += stripCR( next ).substring(1);
              }
              return match.trim();
        }
      }        
    } catch (Exception e) { System.out.println("ManifestParser: exception: " + e ); }
      
      return match;
    }

    private static String stripCR( String line )
    {
      return line.endsWith("\r") ? line.substring(0, line.length()-1) : line;
    }

} // ManifestParser

package com.nokia.phone.ri.global;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Canonical (NFD) decomposition built from two resource tables plus Hangul syllables computed
 * algorithmically.
 */
public class SimpleNormalizer {
    private IntegerToStringHashtable decompose;
	private SimpleBitSet isCompatibility;

    private short[] ccidx;
    private int[][] ccdata;

    private static final boolean DEBUG = true;

    // Hangul Decomposition Constants
    // the following constants are taken from UTR #15
    // (http://www.unicode.org/reports/tr15/tr15-21.html)
    final static int SBase = 0xAC00,
              LBase = 0x1100,
              VBase = 0x1161,
              TBase = 0x11A7,
              LCount = 19,
              VCount = 21,
              TCount = 28,
              NCount = VCount * TCount,   // 588
              SCount = LCount * NCount;   // 11172


	public SimpleNormalizer(){
		try{
            decompose = new IntegerToStringHashtable(null);
            // 65536 bits cover every BMP code point; set throws for code points above 0xFFFF.
            isCompatibility = new SimpleBitSet(65536);
            // The combining classes have to load first, because the decomposition reader looks
            // them up.
            buildCombiningClassTables();

            buildDecompositionTables();
		}catch(IOException e){
			System.err.println("Can't load data file."+e+", "+e.getMessage());
		}
	}

	/**
	 * This method normalizes the given string of codepoints according to the algorithm
	 * described in TR15 available at http://www.unicode.org/unicode/reports/tr15/.
	 * This implementation normalizes according to the Normalization Form D (NFD) i.e.
	 * the canonical decomposition.
	 * @param source a string containing codepoints which are to be normalized
	 * @return String with the normalized codepoints
	 */
	public String normalize(String source){
        StringBuffer result = new StringBuffer();

		if(source.length() != 0){
			decompose(source,result);
		}
		return result.toString();
	}

	/**
	 * Works in UTF-16 units; each decomposed mark is bubbled back past earlier marks of higher
	 * class, giving a stable canonical ordering.
	 */
	private void decompose(String source,StringBuffer target){
		StringBuffer buffer = new StringBuffer();

		for(int i=0; i<source.length(); i++){
			buffer.setLength(0);
			getRecursiveDecomposition(source.charAt(i),buffer);
			for(int j=0; j<buffer.length(); j++){
				char ch = buffer.charAt(j);
				int charCombiningClass = getCombiningClass((int)ch);
				int p = target.length();


				// Starters (class 0) are never moved, and marks never move across one.
				if(charCombiningClass != 0){
					while(p>0 && getCombiningClass((int)(target.charAt(p-1))) > charCombiningClass)
						p--;
				}
				target.insert(p,ch);
			}
		}
	}

	public void getRecursiveDecomposition(char ch, StringBuffer buffer){
		String decomp = decompose.get(ch);
		// Compatibility mappings are left alone, which keeps this to canonical decomposition only.
		if((decomp != null) && (!isCompatibility.get(ch))){
			for(int i = 0; i<decomp.length(); i++){
				getRecursiveDecomposition(decomp.charAt(i),buffer);
			}
		}else{
			buffer.append(ch);
		}
	}

	private void buildCombiningClassTables() throws IOException {
		final String cccFile = "combclass.dat";
		DataInputStream file = null;
		InputStream s = null;

		if (DEBUG) System.out.println("Reading combining class data from file '"+cccFile+"'.");

		s = getClass().getResourceAsStream(cccFile);
		if (s == null) System.err.println("Can't get input stream to " + cccFile);

		file = new DataInputStream(s);
		if (file == null) System.err.println("Can't get data input stream to " + cccFile);
		// init class id to code points table
	    int numTables = file.readByte();
		ccidx = new short[numTables];
	    for (int i = 0; i < numTables; i++) {
	        ccidx[i] = file.readShort();
	    }

        // init data field
        ccdata = new int[numTables][];
        for (int i = 0; i < numTables; i++) {
            int totalCodes = file.readShort();
            ccdata[i] = new int[totalCodes];
            for (int j = 0; j < totalCodes; j++) {
                ccdata[i][j] = file.readInt();
            }
        }
		if (DEBUG) System.out.println("Done reading combining class data.");
	}


	public int getCombiningClass(int ch) {
        int cc = 0;

        for (int j = 0; j < ccidx.length; j++) {
            // Tables are scanned in order and the first match wins, so a code point is expected to
            // appear in at most one table.
            if (inSet(ch, ccdata[j])) {
                cc = ccidx[j];
                break;
            }
        }
        return cc;
	}




    /**
     * data holds sorted range boundaries in start,end-exclusive pairs; j ends at the count of
     * boundaries <= ch, and an odd count means ch lies inside a range.
     */
    private boolean inSet(int ch, int[] data) {
        int i = 0, j = data.length;
        while (i < j) {
            int k = (i + j) / 2;
            if (ch >= data[k]) {
                i = k+1;
            } else if (ch < data[k]) {
                j = k;
            }
        }
        return (((j-1)&1) == 0);
    }



	/*
		Read decomposition data. The format for each entry is
		a 4 byte code point followed by a UTF string
	*/
	private void buildDecompositionTables() throws IOException{
		System.out.println("Reading decomposition data from file 'decomp.dat'");
		final String decompFile = "decomp.dat";
		DataInputStream file = null;

		file = new DataInputStream(getClass().getResourceAsStream(decompFile));
		if(file == null) System.err.println("Unable to read from file '" + decompFile + "'");

		boolean done = false;
		String construct;
		int codePoint;
		int c;
		while(!done){
			try{
				// first the code point ( 4 bytes )
				codePoint = file.readInt();
                // check canonical class from the canonical decomp data file
                c = getCombiningClass(codePoint);
                // The class has to fit in eight bits.
                if (c != (c & 0x00ff)) System.err.println("Bad canonical class for " + hex(codePoint));

				// then the codepoints of which the character should be decomposed , as a UTF string
				String s = file.readUTF();
				if(s.length() != 0){
				    String dec = s;

				    // A decomposition starting with a <tag> is a compatibility decomposition.
                    boolean isCompat = dec.charAt(0) == '<';
                    if (isCompat) {
                        isCompatibility.set(codePoint);
                    }

                    // fromHex drops the <tag>, so the stored mapping holds only the code points.
                    String value = fromHex(dec);
				    decompose.put(codePoint,value);
				}
			}catch(IOException e){
				// just ignore exception, possible reason:end of file
				done = true;
				if(file!= null){
					try{
						file.close();
					}catch(IOException e1){
						// ignore this, not significant
					}
				}
			}
		}
		if (DEBUG) System.out.println("Done reading decomposition data.");





		// Next we will add Hangul syllable decompositions, according to the algorithm
		// described in UTR #15.
		// (http://www.unicode.org/unicode/reports/tr15/tr15-21.html)

        if (DEBUG) System.out.println("Adding Hangul decompositions.");

		// For i = 1 (U+AC01), T is 1, so first is U+AC00 and second U+11A8; for i = 0, first is
		// U+1100 and second U+1161.
		for (int i = 0; i < SCount; i++) {
            int T = i % TCount;
            char first;
            char second;
            if (T != 0) {
                // LVT syllable: the LV syllable followed by the trailing consonant
                first = (char)(SBase + i - T);
                second = (char)(TBase + T);
            } else {
                // LV syllable: the leading consonant followed by the vowel
                first = (char)(LBase + i / NCount);
                second = (char)(VBase + (i % NCount) / TCount);
            }
            int value = first << 16 | second;
            String valueStr = String.valueOf(first)+second;
			decompose.put(SBase+i, valueStr);
		}

		if (DEBUG) System.out.println("Done adding Hangul decompositions.");

	}



	/**
		Used for creating a String object from its substrings in hexadecimal
		representation.
		parameter s a string containing hexadecimal representations of
		code points delimited by a whitespace; tokens starting with '<' are skipped
		i.e.myFromHex("007A 00dF")
		returns a two character long string
		first character has a codepoint of 7A, second has a codepoint of df
	*/
	public static String myFromHex(String s){
		// Code points above 0xFFFF become a surrogate pair; tokens are expected to be non-empty.
		String[] tokens = Utilities.split(s,' ');
		StringBuffer result = new StringBuffer();
		for(int i=0; i<tokens.length;i++){
			if ((tokens[i].charAt(0) != '<')) {
			    int cp = Integer.parseInt(tokens[i],16);
			    if (cp > 0xFFFF) {
			        SurrogatePair sp = new SurrogatePair(cp);
    			    result.append(sp.getHighSurrogate());
    			    result.append(sp.getLowSurrogate());
			    } else {
			        result.append((char)cp);
			    }
			}
		}
		return result.toString();
	}

    /**
     * Reads exactly four hex digits per code point, so code points longer than four digits are not
     * handled here.
     */
    public static String fromHex(String s){
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<':
                        // Skip <tag>
                        int end = s.indexOf('>', i);
                        if (end > 0) {
                            i = end;
                        } else {
                            throw new IllegalArgumentException("Bad hex value in " + s);
                        }
                    break;
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
                    ch = (char)Integer.parseInt(s.substring(i, i + 4), 16);
                    result.append(ch);
                    i += 3;
                    break;
                case ' ':
                    // Skip space
                    break;
                default:
                    throw new IllegalArgumentException("Bad hex value in " + s);
            }
        }
        return result.toString();
    }





	/**
		Generates a hexadecimal representation of the given integer as a string,
		padded with leading zeros to a length of 8.
		i.e. hex(111) returns "0000006F"
	*/
	public static String hex(int i) {
	    // Masking with 0xffffffffL keeps a negative int from printing a minus sign; -1 gives
	    // "FFFFFFFF".
	    String s = Long.toString(i & 0xffffffffL, 16).toUpperCase();
		String result = ("00000000".substring(s.length(),8) + s);

		return result;
	}



    public static String hex(char c) {
        String s = Integer.toString(c, 16).toUpperCase();
        return ("0000".substring(s.length(),4) + s);
    }


	/**
		Generates a hexadecimal string representation of the given String where
		each character is represented by four characters where the representation
		requires leading zeros. Different substrings representing separate
		characters are delimited by the given separator.
		i.e. "aäa" with separator " " is presented as "0061 00E4 0061"
		@param str a string to be represented in hexadecimal form
		@param sep the separator between characters
		@return a hexadecimal String representation of the parametre
	*/
	public static String hex(String str, String sep) {
		StringBuffer result = new StringBuffer();
		for(int i=0; i<str.length(); i++){
		    if (i != 0) result.append(sep);
			result.append(hex(str.charAt(i)));
		}

		return result.toString();
	}


	public static void main(String[] args) {
	    SimpleNormalizer sn = new SimpleNormalizer();
	    int[] cps = { 0x44, 0x31B, 0x307, 0x5B6, 0x5B7, 0x362 };
	    for (int i = 0; i < cps.length; i++) {
	        System.out.println(Integer.toHexString(cps[i]) + " my impl cc = " + sn.getCombiningClass(cps[i]));
	    }
	}


}

/*
 * Builds a trie from a binary weights resource and turns strings into arrays of 64-bit collation
 * weights. The constructor loads the trie once through readWeights. After that,
 * getCollationElementsFor repeatedly takes the longest trie prefix of the remaining text via
 * getLongestMatch and appends that entry's weights. A character with no entry gets two computed
 * implicit weights instead. Each weight packs three 16-bit fields as first<<32 | second<<16 |
 * third, the same layout doLine builds from bracketed text.
 */
package com.nokia.phone.ri.global;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ComparatorData {
    private Trie trie;
    private SimpleNormalizer normalizer;

    private static final boolean DEBUG = false;

    public ComparatorData(SimpleNormalizer normalizer) {
        // Checked first, so a null normalizer fails before any resource is read.
        if (normalizer == null) throw new NullPointerException("Normalizer is null");
        this.normalizer = normalizer;
        trie = new Trie();
        readWeights();
	}


    private void readWeights() {
        InputStream s = null;
        DataInputStream dis = null;
        String fileName = "allkeys.dat";

        try {
            s = getClass().getResourceAsStream(fileName);
            if (s == null) System.out.println("Can't open InputStream to file "+fileName);
            else {
            	dis = new DataInputStream(s);
                if (dis == null) {
                	System.out.println("Can't open DataInputStream to file "+fileName);
                    return;
                }
            }

            // read weight entries
            System.out.println("Reading weights from file '"+fileName+"'.");

            int count = 0;
            boolean more = true;

            // Each record is an 8-byte key, a one-byte count, then that many 8-byte weights. The
            // loop ends only when a read reaches end of stream.
            while (more) {
                try {
                    count++;
                    long key = dis.readLong();
                    Long Key = new Long(key);
                    byte len = dis.readByte();
                    long[] val = new long[len];
                    for (byte i = 0; i < len; i++) {
                        val[i] = dis.readLong();
                    }

                    // the key packs up to three UTF-16 code units, 16 bits each
                    StringBuffer tmp = new StringBuffer();
                    // Example: key 0x000000610062 gives c1 0, c2 0x0061 and c3 0x0062. Zero units
                    // are dropped, so the trie key is the two-character string of c2 and c3.
                    char c1 = (char)((key & 0xffff00000000L) >> 32);
                    char c2 = (char)((key & 0xffff0000L) >> 16);
                    char c3 = (char)((key & 0x00000000FFFFL));
                    if (c1 != 0) tmp.append(c1);
                    if (c2 != 0) tmp.append(c2);
                    if (c3 != 0) tmp.append(c3);

                    String key2 = tmp.toString();

                    trie.insert(key2, val);
                } catch (EOFException e) {
                    more = false;
                }
            }
        } catch (IOException e) {
            // Any other read error is only printed, and the records inserted before it stay in the
            // trie.
            System.err.println(e);
        } finally {
            if (dis != null)
                try {
                    dis.close();
                } catch (IOException ignored) {
                }

            if (s != null)
                try {
                    s.close();
                } catch (IOException ignored) {
                }
        }
        System.out.println("Done reading weights.");
    }



    /**
     * Parses space-separated tokens such as "[.1C47.0020.0002]". The outer two characters are
     * stripped, and the three 4-digit hex fields are read at offsets 1, 6 and 11. They are then
     * packed into one long per token, here 0x1C47<<32 | 0x0020<<16 | 0x0002.
     */
    private long[] doLine(String line) {

        String[] tmp1 = Utilities.split(line,' ');
        long[] weights = new long[tmp1.length];

        for (int i=0; i < tmp1.length; i++) {
            String tmp2 = tmp1[i].substring(1,tmp1[i].length()-1);
            long[] weight = new long[3];
            for (int j=0; j < weight.length; j++) {
                String tmp3 = tmp2.substring((j*5)+1,(j*5)+5);
                weight[j] = Long.parseLong(tmp3,16);
            }

            weights[i] = (weight[0] << 32) | (weight[1] << 16) | weight[2];
        }
        return weights;

    }



    /**
     * Grows the prefix one character at a time and stops at the first prefix the trie lacks. A
     * longer entry behind that gap is never reached. The result is null when even the first
     * character has no entry.
     */
    private String getLongestMatch(String s) {
        String result = null;

        for (int i=0; i < s.length(); i++) {
            String test = s.substring(0,i+1);
            TriePosition pos = trie.find(test);

            if (pos == null) return result;
            else result = test;
        }
        return result;
    }



    public long[] getCollationElementsFor(String s) {

        Vector v = new Vector();
        String tmp = s;
        String longestMatch = null;

        while (tmp.length() > 0) {
            longestMatch = getLongestMatch(tmp);

            if (longestMatch != null) {
                TriePosition pos = trie.find(longestMatch);
                if (pos == null) {
                    System.out.println("longest initial substring not found in trie!");
                }
                long[] weights = (long[])trie.getContent(pos);
                for (int i=0; i < weights.length; i++) {
                    v.addElement(new Long(weights[i]));
                }
                // Consumes exactly the matched prefix, so each pass shortens the text and the loop
                // ends. An empty input yields an empty array.
                tmp = tmp.substring(longestMatch.length());
            } else {
                // A character without an explicit mapping gets the implicit weights
                //
                // [.AAAA.0020.0002], [.BBBB.0000.0000]
                //
                // where AAAA = BASE + (c >> 15) and BBBB = (c & 7FFF) | 8000
                long base = 0xFCB0;
                char c = tmp.charAt(0);
                // Example: c = 0x4E00 gives aaaa 0xFCB0 + 0 = 0xFCB0 and bbbb 0x4E00 | 0x8000 =
                // 0xCE00, so the weights are 0xFCB0<<32 | 0x20<<16 | 2 and 0xCE00<<32.
                long aaaa = (base + ((int)c >> 15));
                long bbbb = ((int)c & 0x7FFF) | 0x8000;
                long weight2 = (aaaa << 32) + (0x0020L << 16) + 0x0002L;
                long weight3 = (bbbb << 32) + (0 << 16) + 0;

                long[] weights = new long[] { weight2, weight3 };

                for (int i=0; i < weights.length; i++) v.addElement(new Long(weights[i]));

                tmp = tmp.substring(1);
            }
        }

        long[] weights = new long[v.size()];
        for (int i=0; i < weights.length; i++) {
            weights[i] = ((Long)v.elementAt(i)).longValue();
        }
        return weights;
    }


    /**
     * Packs up to three units in the same 16-bit slots that readWeights decodes. Any length other
     * than 2 or 3 uses only the first element, and an empty array throws.
     */
    private Long createKey(int[] codePoints) {
        long key =  0;

        if (codePoints.length == 3) {
            key = (long)codePoints[0] << 32 | (long)codePoints[1] << 16 | codePoints[2];
        }
        else if (codePoints.length == 2) {
            key = (long)codePoints[0] << 32 | (long)codePoints[1] << 16;
        }
        else {
            key = (long)codePoints[0] << 32;
        }

        Long longKey = new Long(key);

        return longKey;
    }

}

package com.nokia.phone.sdk.concept.util.mmedia.audio.amr;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Utilities class.
 * 
 * Takes A AMR encoded byte stream and returns Adaptive Pulse Code Modulation encoded
 * byte stream in little endian format.
 *
 */
public class VideoAMRParser {
	
	/**
	 * Parses AMR audio byte stream.
	 * 
	 * @param amr	   byte array containig AMR byte stream
	 * 
	 * @return byte array containig APCM encoded audio stream 
	 */
	public static byte[] parse(byte[] amr) {
		
		// An empty array, never null, is returned for null or empty input and on any failure.
		byte[] apcm = new byte[0];
		 
		try{
			if(amr == null || amr.length == 0) return apcm;
			// Headerless parsing
			AMRParser player = new AMRParser();
			player.setMagickNumber(false);
			// Use the AMR parser to get the APCM
			short[] pcm = player.parse(amr);
			if(pcm != null && pcm.length != 0){
				// Swap the endianess
				for(int i = 0 ; i < pcm.length ; i++ ){
					pcm[i] = swapShort(pcm[i]);
				}
				// Convert the APCM from short[] to byte[]
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				// writeShort emits the high byte first, so after the swap each sample lands in
				// little endian byte order.
				for(int i = 0 ; i < pcm.length ; i++) dos.writeShort(pcm[i]);
				dos.flush();
				apcm = bos.toByteArray();
				dos.close();
				bos.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return apcm;
	}

	/**
	 * Exchanges the two bytes of a 16-bit sample, e.g. 0x1234 becomes 0x3412; the high byte is
	 * masked after the shift so sign extension cannot leak into the result.
	 */
	private static short swapShort(short value) {
		
		int mask = 0xff;
		int temp = 0;
		temp = value   & mask;
		value   = (short) (value >> 8);
		value   = (short) (value & mask);
		temp = temp << 8;
		value   = (short) (value | temp);
		
		return value;
	}
}

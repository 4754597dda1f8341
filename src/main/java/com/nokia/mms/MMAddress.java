package com.nokia.mms;

/**
 * An address of a multimedia message, as written in the MMS headers: a phone
 * number with its type ("+16171230001/TYPE=PLMN"), a bare number or an e-mail
 * address.
 */
public class MMAddress {

	private String fullAddress = null;

	public MMAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	/**
	 * Returns the address as written in the message, with its type suffix.
	 */
	public String getFullAddress() {
		return this.fullAddress;
	}

	/**
	 * Returns the address without the "/TYPE=..." suffix.
	 */
	public String getAddress() {
		// Only the text before the first "/TYPE=" is kept, so "+16171230001/TYPE=PLMN" gives
		// "+16171230001". An address without the suffix is returned whole, and a null address
		// throws.
		int i = this.fullAddress.indexOf("/TYPE=");
		return i < 0 ? this.fullAddress : this.fullAddress.substring(0, i);
	}

	public String toString() {
		return this.fullAddress;
	}
}

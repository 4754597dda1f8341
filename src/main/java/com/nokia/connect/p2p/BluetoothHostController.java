package com.nokia.connect.p2p;

/**
 * This interface contains service methods of bluetooth host controller service.
 */
public interface BluetoothHostController {
	/**
	 * Reservation of a bluetooth address.
	 * 
	 * @param source
	 *            , typically the IP address of the client that wants to reserve
	 *            bt device
	 * @return String containing the reserved MACAdress and null if none can be
	 *         reserved
	 * 
	 * @exception UnsupportedOperationException
	 *                if operation is not supported.
	 */
	public String reserveAddress(final String source) throws PeerException;

	/**
	 * Release of a bluetooth address.
	 * 
	 * @param MACAddress
	 *            the reserved bt address to be released
	 * 
	 * @exception UnsupportedOperationException
	 *                if operation is not supported.
	 */
	public void releaseAddress(String MACAddress) throws PeerException;

	/**
	 * Gets address.
	 * 
	 * @return String[] the array of string containing MAC addresses
	 * 
	 * @exception PeerException
	 */
	public String[] getMACAddresses() throws PeerException;
}

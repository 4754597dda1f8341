package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.server.PNRNotifier;
import com.nokia.conn.p2p.util.Log;
import com.nokia.conn.p2p.util.PhoneNumGenerator;
import com.nokia.conn.p2p.util.PhoneNumber;
import com.nokia.wtk.util.ArrayUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/******************************************************************
 * The Phone Number Registry Service.
 * 
 * 
 ****************************************************************/
public class PNR
{
    // Phone Number Registry Service URI
    static public final String URI = "http://nokia.com/beep-profiles/phone-number-registry";

    /*-----------------------------------------------------------------------------------
     *  Fields
     *----------------------------------------------------------------------------------*/

    // Register of peers
    private Peer[] directory = null;

    // Sends address notifications to the group
    private PNRNotifier notifier;

    // Register of SMS relays
    private Peer[] smsRelays = null;

    // Register of MMS relays
    private Peer[] mmsRelays = null;

    // Maps peer UUIDs to MSISDN
    private HashMap peerMap = null;

    // Maps peer UUIDs to registered peers.
    private HashMap peerRelayMap = null;

    // Set of claimed MSISDN
    HashSet phoneNumbers = null;

    // Generator for tentative phone numbers
    private PhoneNumGenerator generator = null;

    // Sequentially varied ids for creating permanent numbers
    private long nextNumber = 6171230000l;

    /*-----------------------------------------------------------------------------------
     *  Constructors
     *----------------------------------------------------------------------------------*/

    /**
     * Construct a PNR instance and start the notifier.
     */
    PNR ()
    {
        directory = new Peer[0];
        smsRelays = new Peer[0];
        mmsRelays = new Peer[0];
        generator = new PhoneNumGenerator();
        phoneNumbers = new HashSet();
        peerMap = new HashMap();
        peerRelayMap = new HashMap();
        phoneNumbersVector = new Vector();
        try {
            // If the notifier cannot start, the registry still works, but notifyAddressReserved
            // then skips every notification.
            notifier = new PNRNotifier();
        } catch (PeerException e) {
            Log
                    .debug("PNR: Notifier startup failed. No events will be notified to group: "
                            + e.getMessage());
        }
    }

    /*-----------------------------------------------------------------------------------
     *  Public methods
     *----------------------------------------------------------------------------------*/

    /**
     * Returns a tentative unique phone number which can be used to determine if
     * an application is available. The eventual MSISDN is then registered with
     * the registerPhoneNumber method.
     * 
     * @param phoneNum
     *            the requested phone number; a random number is generated
     *            regardless of its value.
     * @return a unique phone number.
     */
    public String createUniquePhoneNumber(String phoneNum) throws RuntimeException {
        // Both branches pass null, so the requested number never affects the result. Each call
        // reserves the next free ten-digit number, starting with "0000000000".
        try {
            if (phoneNum == null)
                return generatePhoneNumber(phoneNum);
            return generatePhoneNumber(null);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Release an allocated unique phone number.
     * 
     * @param number
     *            the phone number to be released.
     */
    public void releaseUniquePhoneNumber(String number) throws RuntimeException {
        try {
            generator.releasePhoneNumber(new PhoneNumber(number));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Registers a phone number for a peer. The PNR may support routing messages
     * between peers with registered phone numbers.
     * 
     * @param peer
     *            the peer identity object, must contain a value for the 'phone'
     *            item.
     */
    public void registerPhoneNumber(Peer peer) throws RuntimeException {
        try {
            // Get the tentative phone number, creating a permanent new phone
            // number if necessary.
            String phoneNumber = peer.getPhoneNumber();
            // A number containing '?' placeholders has them filled in; a fully specified number is
            // reserved as given, even if it is already taken.
            if (phoneNumber != null) {
                phoneNumber = generatePhoneNumber(phoneNumber);
                // The number is written back into the PID so that getPhoneNumber on this Peer
                // returns the assigned value.
                peer.getPIDService().setValue("phone", phoneNumber);
            }

            // Lock the directory for registration.
            synchronized (this) {
                // Register the peer.
                directory = (Peer[]) ArrayUtils.add(directory, peer);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Registers a peer with its PeerIdentityService, allowing the peer to
     * request routing of messages, restricted to SMS and/or MMS messages.
     * 
     * @param peer
     *            the peer identity, must contain a value for the 'phone' item.
     * @return the phone number assigned to the peer.
     */
    public String registerPeer(Peer peer) throws RuntimeException {
        String phoneNumber = peer.getPhoneNumber();
        String uuid = peer.getUUID();
        try {
            // Register the peer's phone number.
            if (phoneNumber != null) {
                // A number that is already registered is first freed from its previous owner, so
                // that generatePhoneNumber can reserve it for this peer.
                if (checkRegistered(phoneNumber)) {
                    Log.debug("PHONE NUMBER ALREADY REGISTERED");
                    // handlePeerLeave is also synchronized on this. Java monitors are re-entrant,
                    // so calling it while holding the lock is allowed.
                    synchronized (this) {
                        Object[] keys = peerMap.keySet().toArray();
                        String foundUUID = null;
                        for (int i = 0; i < keys.length; i++)
                            if (phoneNumber.compareToIgnoreCase((String) peerMap.get(keys[i])) == 0) {
                                Log.debug("FOUND previous peer" + keys[i]);
                                foundUUID = (String) keys[i];
                                break;
                            }

                        if (foundUUID != null) {
                            Log.debug("REMOVING STALE TABLE ENTRIES");
                            handlePeerLeave(foundUUID);
                        } else
                            Log.debug("ERROR OVERRIDING PHONE NUMBER");
                    }
                }

                phoneNumber = generatePhoneNumber(phoneNumber);
                peer.getPIDService().setValue("phone", phoneNumber);

                synchronized (this) {
                    directory = (Peer[]) ArrayUtils.add(directory, peer);
                    uuid = peer.getUUID();
                    phoneNumber = new String(phoneNumber);
                    Log.debug("PUTTING PHONE NUMBER into MAP " + uuid + " " + phoneNumber);
                    peerMap.put(uuid, phoneNumber);
                }
            }

            // Register the relay peers.
            synchronized (this) {
                // Stored for every peer, with or without a number, so that handlePeerLeave can
                // find the Peer to remove from the relay and directory arrays.
                peerRelayMap.put(uuid, peer);
                if (isSMSRelayPeer(peer))
                    smsRelays = (Peer[]) ArrayUtils.add(smsRelays, peer);
                if (isMMSRelayPeer(peer))
                    mmsRelays = (Peer[]) ArrayUtils.add(mmsRelays, peer);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        // Notify the peers of the address assigned to this peer.
        if (phoneNumber != null)
            notifyAddressReserved(peer);

        // Return the phone number assigned to the peer.
        dumpDirectory();
        return phoneNumber;
    }

    /**
     * Returns a list of registered peers.
     * 
     * @return the register of peers.
     */
    public Peer[] getAddresses()
    {
        // Later registrations assign a new array to the field, so a caller keeps the array it was
        // given.
        return directory;
    }

    boolean checkRegistered(String number) {
        boolean rc = false;
        // Reads the Vector, which holds the same numbers as the phoneNumbers set; the two must
        // always be updated together.
        if (phoneNumbersVector.contains(number)) {
            rc = true;
        }
        return rc;
    }

    /*-----------------------------------------------------------------------------------
     *  Methods within package
     *----------------------------------------------------------------------------------*/

    /**
     * Endpoint lists are not supported; always returns null.
     */
    public EndpointList getEndpointList()
    {
        return null;
    }

    /**
     * remove peer from relay registry
     */
    public synchronized void handlePeerLeave(String uuid) {
        // An unknown uuid yields a null number, and removing null from the set and the vector
        // changes nothing.
        String number = (String) peerMap.get(uuid);
        Log.debug("Peer leaves:" + uuid);
        Log.debug("Returning phone number:" + number);
        phoneNumbers.remove(number);
        phoneNumbersVector.removeElement(number);
        peerMap.remove(uuid);
        // Failures while removing array entries are only printed, so the number and the map entry
        // are released regardless.
        try {
            Peer peer = (Peer) peerRelayMap.remove(uuid);
            // Remove any relay service registrations.
            smsRelays = (Peer[]) ArrayUtils.remove(smsRelays, peer);
            mmsRelays = (Peer[]) ArrayUtils.remove(mmsRelays, peer);
            directory = (Peer[]) ArrayUtils.remove(directory, peer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the register of peers.
     */
    final Peer[] getDirectory()
    {
        return directory;
    }

    void dumpDirectory() {
        Log.debug("Phone Directory");
        for (int i = 0; i < directory.length; ++i) {
            Log.debug("UUID=" + directory[i].getUUID() + " PHONE="
                    + directory[i].getPhoneNumber());
        }
    }

    /**
     * Returns the register of SMS relays.
     */
    final Peer[] getSMSRelays()
    {
        return smsRelays;
    }

    /**
     * Returns the register of MMS relays.
     */
    final Peer[] getMMSRelays()
    {
        return mmsRelays;
    }

    /*-----------------------------------------------------------------------------------
     *  Private methods
     *----------------------------------------------------------------------------------*/

    /**
     * Creates an address-reserved message and delivers to the peers in the
     * group.
     */
    private void notifyAddressReserved(Peer newPeer)
    {
        // Without a notifier, no peer learns of new addresses.
        if (notifier == null)
            return;

        // notify all peer of the new address
        for (int i = 0; i < directory.length; i++) {
            Peer targetPeer = directory[i];
            // The new peer is already in the directory, so it is also told its own address. One
            // failed delivery does not stop the others.
            try {
                notifier.notifyAddressReserved(targetPeer, newPeer);
            } catch (Exception e) {
                Log.debug("PNR: address-reserved notification failed: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true if the peer has an MMS Relay registration.
     */
    private boolean isMMSRelayPeer(Peer peer)
    {
        String[] profiles = peer.getProfiles();
        // Peers built without profiles carry null and count as non-relays.
        if (profiles == null || profiles.length == 0)
            return false;
        for (int i = 0; i < profiles.length; i++)
            if ("http://nokia.com/beep-profiles/mms-relay".equals(profiles[i]))
                return true;
        return false;
    }

    /**
     * Returns true if the peer has an SMS Relay registration.
     */
    private boolean isSMSRelayPeer(Peer peer)
    {
        String[] profiles = peer.getProfiles();
        if (profiles == null || profiles.length == 0)
            return false;
        for (int i = 0; i < profiles.length; i++)
            if ("http://nokia.com/beep-profiles/sms-relay".equals(profiles[i]))
                return true;
        return false;
    }

    /**
     * Returns true if the peer has an SM or MMS Relay registration.
     */
    private boolean isRelayPeer(Peer peer)
    {
        return isSMSRelayPeer(peer) || isMMSRelayPeer(peer);
    }

    /**
     * Return a new MSISDN.
     */
    private String generateNextNumber()
    {
        return "+1" + ++nextNumber;
    }

    /*-----------------------------------------------------------------------------------
     *  New numbering scheme
     * -----------------------------------------------------------------------------------*/

    // Set of already allocated phone numbers
    Vector phoneNumbersVector = null;

    /**
     * Generate a new unique phone number, filling each '?' with digits.
     */
    private synchronized String generatePhoneNumber(String previousNumber)
            throws PeerException {
        // Synchronized so that checking and reserving a number happen atomically. Every number
        // returned is recorded in both phoneNumbers and phoneNumbersVector, and only
        // handlePeerLeave removes them.
        boolean phoneNumberNotRegistered = true;
        String phoneNumber = null;
        // A null number, a single space or any '*' is treated as fully unknown, which means ten
        // '?' placeholders.
        if (previousNumber == null || previousNumber.matches(" ")
                || previousNumber.indexOf('*') != -1) {
            previousNumber = "??????????";
        }

        // '?' becomes 'A' as the working placeholder, so any 'A' already in the input is also
        // filled with digits.
        phoneNumber = previousNumber.replace('?', 'A');

        int unknownDigits = 0;
        if (phoneNumber.indexOf('A') != -1) {
            // check for valid phone number and reserve it in the table
            // of phone numbers, if a peer re-registers with a known phone
            // number log and error and reassign the phone number
            BigInteger base = BigInteger.valueOf(10);
            // limit for roll over
            BigInteger limit = BigInteger.valueOf(0);
            BigInteger i = BigInteger.valueOf(0);
            // rolloverCheck amount of digits
            while (phoneNumberNotRegistered == true) {
                unknownDigits = 0;
                BigInteger tmpi = i;
                // we need the limit to know when to return an exception
                StringBuffer tmpPhone = new StringBuffer(phoneNumber);
                // Counter digits fill placeholders from the rightmost leftward, lowest digit
                // first. With "555??" and counter 7 this gives "55507"; placeholders left over
                // become 0.
                while (tmpPhone.lastIndexOf("A") != -1) {
                    tmpPhone.replace(tmpPhone.lastIndexOf("A"), tmpPhone
                            .lastIndexOf("A") + 1, Integer.toString(tmpi.intValue() % 10));
                    unknownDigits++;
                    tmpi = tmpi.divide(BigInteger.valueOf(10));
                }
                // With two placeholders the limit is 100, so counter values 0 through 100 are
                // tried (at most 101 attempts) before the exception.
                limit = base.pow(unknownDigits);
                phoneNumber = tmpPhone.toString();
                // The set decides uniqueness. On a clash the template is restored and the next
                // counter value is tried.
                if (phoneNumbers.add(phoneNumber)) {
                    // Mirrored in the Vector that checkRegistered reads.
                    phoneNumbersVector.add(phoneNumber);
                    phoneNumberNotRegistered = false;
                } else
                    phoneNumber = previousNumber.replace('?', 'A');

                i = i.add(BigInteger.valueOf(1));

                if (i.compareTo(limit) > 0)
                    throw new PeerException(
                            "Attempt to register phone number number generation exhausted ");
            }
        } else {
            // log this as an error!!!!
            if (phoneNumbers.add(previousNumber)) {
                phoneNumbersVector.add(previousNumber);
            } else
                Log.debug("Attempt to re-register phone number, peer override!!!!");
            // A number without placeholders is returned even when it is already reserved; the
            // clash is only logged.
            phoneNumber = previousNumber;
        }
        return phoneNumber;
    }

    String randomDigit() {
        Double d = new Double(Math.random());
        d = new Double(Math.random());
        d = new Double(10 * d.doubleValue());
        d = new Double(Math.floor(d.doubleValue()));
        return (new Integer(d.intValue()).toString());
    }
}

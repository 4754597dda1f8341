/*
 * Builds the XML text of peer-to-peer protocol messages by joining fixed tag fragments with caller
 * values, then hands each string, or a raw byte payload, to a P2POutputStream that turns it into
 * the returned object. One lazily created instance holds that stream. setP2POutputStream must
 * therefore run before any builder, and a stream set there applies to every later call from any
 * user of the instance. Each builder works in a fresh StringBuffer and keeps no state between
 * calls. The static newDocumentBuilder covers the reading side, giving a parser for the same
 * messages.
 */
package com.nokia.conn.p2p.comm;

import com.nokia.conn.p2p.Peer;
import com.nokia.conn.p2p.PeerError;
import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.PeerIdentityService;
import com.nokia.conn.p2p.PeerVetoException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class CommUtil {

    /**
     * Stream factory that every builder ends in. It stays null until setP2POutputStream is called,
     * and until then any builder fails with NullPointerException when it dereferences it.
     */
    private P2POutputStream out;

    /**
     * The single shared instance, created on first use by getCommUtil.
     */
    private static CommUtil comm;

    public static final String SMS_CONTENT_TYPE = "application/x-sms";

    private static final String STR_EMPTY = "";
    private static final String STR_QUOTE = "'";

    private static final String ERROR_TAG_START = "<error code='";
    private static final String TAG_VALUE_CLOSE = "'>";
    private static final String SLASH_TAG_CLOSE = "/>";
    private static final String ERROR_TAG_CLOSE = "</error>";

    private static final String PEER_TAG_START = "<peer uuid='";
    private static final String PEER_TAG_CLOSE = "</peer>";

    private static final String VALUE_TAG_START = "<value name='";
    private static final String VALUE_TAG_CLOSE = "</value>";

    private static final String PEER_QUERY_REQUEST_TAG = "<query/>";
    private static final String ID_TAG_START = "<id uuid='";
    private static final String JOIN_TAG_START = "<join port='";
    private static final String UUID_ATTR_START = " uuid='";
    private static final String HOST_ATTR_START = " host='";
    private static final String PORT_ATTR_START = " port='";
    private static final String LEAVE_TAG_START = "<leave uuid='";
    private static final String OK_TAG = "<ok/>";
    private static final String FIND_TAG_START = "<find match='";
    private static final String FIND_TAG_CLOSE = "</find>";
    private static final String FIND_UUID_TAG_START = "<find uuid='";
    private static final String PROFILE_TAG_START = "<profile uri='";
    private static final String NOTIFY_JOIN_TAG_START = "<notify-join uuid='";
    private static final String NOTIFY_JOIN_TAG_CLOSE = "</notify-join>";
    private static final String NOTIFY_LEAVE_TAG_START = "<notify-leave uuid='";
    private static final String CODE_ATTR_START = " code='";
    private static final String XML_LANG_ATTR_START = " xml:lang='";
    private static final String PEERS_TAG_START = "<peers>";
    private static final String PEERS_TAG_CLOSE = "</peers>";

    private static final String IDENTITY_TAG_START = "<identity>";
    private static final String IDENTITY_TAG_CLOSE = "</identity>";

    private static final String REQ_PH_NUM_TAG_START = "<request-phone-number ";
    private static final String BASE_ATTR_START = " base='";
    private static final String REL_PH_NUM_TAG_START = "<release-phone-number number='";
    private static final String REG_PH_NUM_TAG_START = "<register-phone-number>";
    private static final String REG_PH_NUM_TAG_CLOSE = "</register-phone-number>";
    private static final String PH_NUM_TAG_START = "<phone-number ";
    private static final String NUMBER_ATTR_START = " number='";
    private static final String FIRST_ATTR_START = " first='";
    private static final String LAST_ATTR_START = " last='";

    private static final String MAC_ADD_TAG_START = "<mac-address addr='";
    private static final String ADDR_START = " addr='";
    private static final String REQ_MAC_ADD_TAG = "<request-mac-address/>";

    private static final String REL_MAC_ADDR_TAG_START = "<release-mac-address addr='";
    private static final String REG_PEER_TAG_START = "<register-peer addr='";
    private static final String AVAILABLE_ATTR_START = " available='";
    private static final String SET_PEER_AVAILABLE_TAG_START = "<set-peer-available addr='";
    private static final String GET_AVAILABLE_PEERS_TAG = "<get-available-peers/>";
    private static final String ADDRESSES_TAG_START = "<addresses>";
    private static final String ADDRESSES_TAG_CLOSE = "</addresses>";
    private static final String ADDRESS_TAG_START = "<address addr='";
    private static final String NOTIFY_ADDRESS_RESERVED_TAG_START = "<notify-address-reserved addr='";
    private static final String NOTIFY_ADDRESS_RELEASED_TAG_START = "<notify-address-released addr='";

    /**
     * Protected, unlike the other fragments. TAG_CLOSE ends the opening tag of an element that has
     * children, as in buildNotifyJoinRequest.
     */
    protected static final String TAG_CLOSE = ">";
    protected static final String STRING_QUOTE = "'";

    private static final String GET_VALUE_TAG_START = "<get-value name='";
    private static final String NAME_ATTR = "name";
    private static final String VALUE_ATTR = "value";

    /**
     * Private, so instances come only through getCommUtil.
     */
    private CommUtil() {
    }

    /**
     * A parser for peer messages. They never need a DOCTYPE, so one is refused to block external
     * entities.
     */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // If the underlying parser does not recognise this feature, setFeature throws
        // ParserConfigurationException, which reaches the caller instead of returning a parser
        // without the restriction.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }

    /**
     * Synchronized so that two threads calling for the first time cannot each create an instance
     * and overwrite comm.
     */
    public static synchronized CommUtil getCommUtil() {
        if (comm == null) {
            comm = new CommUtil();
        }
        return comm;
    }

    /**
     * Replaces the stream for the shared instance, so it affects all callers, not just the one
     * setting it.
     */
    public void setP2POutputStream(P2POutputStream out) {
        this.out = out;
    }

    /**
     * Passes null for the first argument, the slot the binary builders fill with a profile, and
     * null headers, so text messages carry only their body.
     */
    private Object stringOutputStream(String body) {
        return out.createStringStream(null, null, body);
    }

    private Object stringOutputStream(P2PHeaders headers, String body) {
        return out.createStringStream(null, headers, body);
    }

    public Object buildOKReply() {
        return stringOutputStream(OK_TAG);
    }

    /**
     * Produces <get-value name='uuid'/>.
     */
    public Object buildUuidQuery() {
        StringBuffer sb = null;

        try {
            sb = new StringBuffer();
            sb.append(GET_VALUE_TAG_START);
            sb.append("uuid");
            sb.append(STR_QUOTE);
            sb.append(SLASH_TAG_CLOSE);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return stringOutputStream(sb.toString());
    }

    /**
     * For a PeerError with code 553 and message "bad", the body is <error code='553'>bad</error>.
     * The message goes in as element text, not as an attribute.
     */
    public Object buildErrorReply(PeerError error) {
        StringBuffer sb = new StringBuffer();

        sb.append(ERROR_TAG_START);
        sb.append(error.getErrorCode());
        sb.append(TAG_VALUE_CLOSE);
        sb.append(error.getMessage());
        sb.append(ERROR_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * Hands the bytes to the stream unchanged. This overload passes null headers, and the other
     * overload passes the given ones.
     */
    public Object buildBinaryRequest(String profile, byte[] data) throws P2PError {
        return out.createByteStream(profile, null, data);
    }

    public Object buildBinaryRequest(String profile, P2PHeaders headers, byte[] data) throws PeerException {
        return out.createByteStream(profile, headers, data);
    }

    public Object buildQueryRequest() {
        return stringOutputStream(PEER_QUERY_REQUEST_TAG);
    }

    /**
     * Writes one value element per name, in the order getNames returns them. For names host and
     * port it gives <identity><value name='host'>h</value><value name='port'>p</value></identity>,
     * and for no names it gives <identity></identity>.
     */
    public Object buildQueryReply(PeerIdentityService s) {
        StringBuffer sb = new StringBuffer();

        sb.append(IDENTITY_TAG_START);
        String[] keys = s.getNames();
        String key;
        String value;
        for (int i = 0; i < keys.length; i++) {
            key = keys[i];
            value = s.getValue(key);
            sb.append(VALUE_TAG_START);
            sb.append(key);
            sb.append(TAG_VALUE_CLOSE);
            sb.append(value);
            sb.append(VALUE_TAG_CLOSE);
        }
        sb.append(IDENTITY_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * The port is always written. Host and uuid are added only when non-null, host first. For uuid
     * "u1", port 5000 and host null, the result is <join port='5000' uuid='u1'/>.
     */
    public Object buildJoinRequest(String uuid, int port, String host) {
        StringBuffer sb = new StringBuffer();

        sb.append(JOIN_TAG_START);
        sb.append(port);
        sb.append(STR_QUOTE);
        if (host != null) {
            sb.append(HOST_ATTR_START);
            sb.append(host);
            sb.append(STR_QUOTE);
        }
        if (uuid != null) {
            sb.append(UUID_ATTR_START);
            sb.append(uuid);
            sb.append(STR_QUOTE);
        }
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * Returns null rather than a stream when uuid is null, so callers must check before sending.
     * Otherwise it yields <id uuid='...'/>.
     */
    public Object buildJoinReply(String uuid) {
        if (uuid == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();

        sb.append(ID_TAG_START);
        sb.append(uuid);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * StringBuffer.append writes a null uuid as the text null, so no exception occurs here.
     */
    public Object buildLeaveRequest(String uuid) {
        StringBuffer sb = new StringBuffer();

        sb.append(LEAVE_TAG_START);
        sb.append(uuid);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * A null array is treated as empty and gives <peers></peers>. A null element, or a peer whose
     * getPIDService returns null, throws NullPointerException, which this method does not catch.
     */
    public Object buildFindReply(Peer[] peers) {

        if (peers == null) {
            peers = new Peer[0];
        }

        StringBuffer sb = new StringBuffer();

        sb.append(PEERS_TAG_START);
        for (int i = 0; i < peers.length; i++) {
            sb.append(PEER_TAG_START);
            sb.append(peers[i].getUUID());
            sb.append(STR_QUOTE);

            sb.append(HOST_ATTR_START);
            // Host and port come from the peer's identity service by those names, not from
            // separate fields on Peer.
            PeerIdentityService s = peers[i].getPIDService();
            sb.append(s.getValue("host"));
            sb.append(STR_QUOTE);

            sb.append(PORT_ATTR_START);
            sb.append(s.getValue("port"));
            sb.append(STR_QUOTE);

            sb.append(SLASH_TAG_CLOSE);
        }
        sb.append(PEERS_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    public Object buildFindRequest(String[] profiles, boolean anyprofile) throws PeerException {

        StringBuffer sb = new StringBuffer();

        sb.append(FIND_TAG_START);
        if (anyprofile) {
            sb.append("any");
        } else {
            sb.append("all");
        }
        sb.append(TAG_VALUE_CLOSE);

        for (int i = 0; i < profiles.length; i++) {
            // Any null entry stops the build with PeerException, even after earlier profiles were
            // appended, so no partial request is returned.
            if (profiles[i] == null) {
                throw new PeerException("Rendezvous: Invalid URI specified to build <find> request.");
            } else {
                sb.append(PROFILE_TAG_START);
                sb.append(profiles[i]);
                sb.append(STR_QUOTE);
                sb.append(SLASH_TAG_CLOSE);
            }
        }
        sb.append(FIND_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * The uuid form of find, a single self-closing element with no profile children.
     */
    public Object buildFindRequest(String uuid) {
        StringBuffer sb = new StringBuffer();

        sb.append(FIND_UUID_TAG_START);
        sb.append(uuid);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * Only a dereference can raise the caught NullPointerException: a null peer, a null
     * getPIDService result or a null getProfiles array. Each becomes P2PError 553. Null host, port
     * or profile values are appended as the text null instead.
     */
    public Object buildNotifyJoinRequest(Peer peer) throws P2PError {
        StringBuffer sb = new StringBuffer();

        try {
            sb.append(NOTIFY_JOIN_TAG_START);
            sb.append(peer.getUUID());
            sb.append(STR_QUOTE);

            // add the host/port:
            sb.append(HOST_ATTR_START);
            sb.append(peer.getPIDService().getValue("host"));
            sb.append(STR_QUOTE);
            sb.append(PORT_ATTR_START);
            sb.append(peer.getPIDService().getValue("port"));
            sb.append(STR_QUOTE);

            // Closes only the opening tag, because profile elements follow as children before the
            // closing notify-join tag.
            sb.append(TAG_CLOSE);

            // add each profile:
            String[] profiles = peer.getProfiles();
            for (int i = 0; i < profiles.length; i++) {
                sb.append(PROFILE_TAG_START);
                sb.append(profiles[i]);
                sb.append(STR_QUOTE);
                sb.append(SLASH_TAG_CLOSE);
            }

            sb.append(NOTIFY_JOIN_TAG_CLOSE);

        } catch (NullPointerException e) {
            throw new P2PError(553, "Error building <notify-join> peer request.");
        }

        return stringOutputStream(sb.toString());
    }

    /**
     * A null veto leaves out the code and xml:lang attributes, giving <notify-leave uuid='u1'/>.
     * With a veto, its error code and message fill those two attributes.
     */
    public Object buildNotifyLeaveRequest(String uuid, PeerVetoException veto) throws P2PError {
        StringBuffer sb = new StringBuffer();

        try {
            sb.append(NOTIFY_LEAVE_TAG_START);
            sb.append(uuid);
            sb.append(STR_QUOTE);

            if (veto != null) {
                sb.append(CODE_ATTR_START);
                sb.append(veto.getErrorCode());
                sb.append(STR_QUOTE);
                sb.append(XML_LANG_ATTR_START);
                sb.append(veto.getMessage());
                sb.append(STR_QUOTE);
            }
            sb.append(SLASH_TAG_CLOSE);
        } catch (NullPointerException e) {
            throw new P2PError(553, "Error building <notify-leave> peer request.");
        }

        return stringOutputStream(sb.toString());
    }

    /**
     * For "5551234" the result is <phone-number  number='5551234'/>. The two spaces come from the
     * trailing space of one fragment and the leading space of the next.
     */
    public Object buildPhoneNumberReply(String phone) throws P2PError {
        if (phone == null) {
            throw new P2PError(451, "No Phone number specified in reply to request-phone-number.");
        }

        StringBuffer sb = new StringBuffer();

        sb.append(PH_NUM_TAG_START);
        sb.append(NUMBER_ATTR_START);
        sb.append(phone);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * Writes the same element as buildPhoneNumberReply but has no null check, so a null number
     * appears as the text null.
     */
    public Object buildRegisterPhonePeerReply(String phoneNum) throws P2PError {
        StringBuffer sb = new StringBuffer();

        sb.append(PH_NUM_TAG_START);
        sb.append(NUMBER_ATTR_START);
        sb.append(phoneNum);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * The base attribute is added only for a non-null, non-empty access point. For null or "" the
     * result is <request-phone-number />.
     */
    public Object buildPhoneNumRequest(String accessPoint) {
        StringBuffer sb = new StringBuffer();

        sb.append(REQ_PH_NUM_TAG_START);
        if (accessPoint != null && !STR_EMPTY.equals(accessPoint)) {
            sb.append(BASE_ATTR_START);
            sb.append(accessPoint);
            sb.append(STR_QUOTE);
        }
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * Wraps a single number element inside register-phone-number:
     * <register-phone-number><phone-number  number='...'/></register-phone-number>.
     */
    public Object buildRegPhoneNumRequest(String phoneNumber) throws PeerException {
        if (phoneNumber == null) {
            throw new PeerException("Invalid phone number specified to send PNR register request.");
        }

        StringBuffer sb = new StringBuffer();

        sb.append(REG_PH_NUM_TAG_START);
        sb.append(PH_NUM_TAG_START);
        sb.append(NUMBER_ATTR_START);
        sb.append(phoneNumber);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);
        sb.append(REG_PH_NUM_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * Both ends of the range are required. For 100 and 199 the body is
     * <register-phone-number><phone-number  first='100' last='199'/></register-phone-number>. The
     * order of the two ends is not checked.
     */
    public Object buildRegPhoneNumRequest(String startPhoneNumber, String endPhoneNumber) throws PeerException {
        if (startPhoneNumber == null || endPhoneNumber == null) {
            throw new PeerException("Invalid phone number range specified to send PNR register request.");
        }

        StringBuffer sb = new StringBuffer();

        sb.append(REG_PH_NUM_TAG_START);
        sb.append(PH_NUM_TAG_START);

        // add the range specified to the string buffer
        sb.append(FIRST_ATTR_START);
        sb.append(startPhoneNumber);
        sb.append(STR_QUOTE);
        sb.append(LAST_ATTR_START);
        sb.append(endPhoneNumber);
        sb.append(STR_QUOTE);

        sb.append(SLASH_TAG_CLOSE);
        sb.append(REG_PH_NUM_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    public Object buildRelPhoneNumRequest(String phoneNumber) throws PeerException {
        if (phoneNumber == null) {
            throw new PeerException("Invalid phone number specified to send PNR release request.");
        }

        StringBuffer sb = new StringBuffer();

        sb.append(REL_PH_NUM_TAG_START);
        sb.append(phoneNumber);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * A null array gives <addresses></addresses>. Each peer's address is the "phone" value from
     * its identity service, paired with its UUID, and a null UUID is written as the literal JUNK.
     * A null element throws NullPointerException, which this method does not catch.
     */
    public Object buildGetAddressesReply(Peer[] peers) {

        if (peers == null) {
            peers = new Peer[0];
        }

        StringBuffer sb = new StringBuffer();

        sb.append(ADDRESSES_TAG_START);
        for (int i = 0; i < peers.length; i++) {
            sb.append(ADDRESS_TAG_START);
            sb.append(peers[i].getPIDService().getValue("phone"));
            sb.append(STR_QUOTE);
            sb.append(UUID_ATTR_START);
            if (peers[i].getUUID() == null) {
                sb.append("JUNK");
            } else {
                sb.append(peers[i].getUUID());
            }
            sb.append(STR_QUOTE);
            sb.append(SLASH_TAG_CLOSE);
        }
        sb.append(ADDRESSES_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * Same address and UUID pairing as buildGetAddressesReply, for one peer. A null peer or a null
     * identity service becomes P2PError 553.
     */
    public Object buildAddressReservedRequest(Peer peer) throws P2PError {
        StringBuffer sb = new StringBuffer();

        try {

            sb.append(NOTIFY_ADDRESS_RESERVED_TAG_START);
            sb.append(peer.getPIDService().getValue("phone"));
            sb.append(STR_QUOTE);
            sb.append(UUID_ATTR_START);
            if (peer.getUUID() == null) {
                sb.append("JUNK");
            } else {
                sb.append(peer.getUUID());
            }
            sb.append(STR_QUOTE);
            sb.append(SLASH_TAG_CLOSE);

        } catch (NullPointerException e) {
            throw new P2PError(553, "Error building <address-reserved> notification.");
        }

        return stringOutputStream(sb.toString());
    }

    /**
     * Mirror of buildAddressReservedRequest with the released tag, using the same 553 error path.
     */
    public Object buildAddressReleasedRequest(Peer peer) throws P2PError {
        StringBuffer sb = new StringBuffer();

        try {

            sb.append(NOTIFY_ADDRESS_RELEASED_TAG_START);
            sb.append(peer.getPIDService().getValue("phone"));
            sb.append(STR_QUOTE);
            sb.append(UUID_ATTR_START);
            if (peer.getUUID() == null) {
                sb.append("JUNK");
            } else {
                sb.append(peer.getUUID());
            }
            sb.append(STR_QUOTE);
            sb.append(SLASH_TAG_CLOSE);

        } catch (NullPointerException e) {
            throw new P2PError(553, "Error building <address-realeased> notification.");
        }

        return stringOutputStream(sb.toString());
    }

    /**
     * For "m1" the result is <mac-address addr='m1'/>. Unlike the other error paths here, this one
     * uses the single-argument P2PError constructor.
     */
    public Object buildRegisterPeerReply(String mac) throws P2PError {
        if (mac == null) {
            throw new P2PError("Invalid MAC address specified to send register peer response.");
        }

        StringBuffer sb = new StringBuffer();

        sb.append(MAC_ADD_TAG_START);
        sb.append(mac);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * StringBuffer.append(boolean) writes true or false, so the result is, for example,
     * <register-peer addr='m1' available='true'/>.
     */
    public Object buildRegisterPeerRequest(String mac, boolean available) throws PeerException {
        if (mac == null) {
            throw new PeerException("Invalid mac specified.");
        }

        StringBuffer sb = new StringBuffer();

        sb.append(REG_PEER_TAG_START);
        sb.append(mac);
        sb.append(STR_QUOTE);
        sb.append(AVAILABLE_ATTR_START);
        sb.append(available);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }

    /**
     * Same shape as buildRegisterPeerRequest under the set-peer-available tag. A null mac throws
     * PeerException before anything is built.
     */
    public Object buildSetPeerAvailableRequest(String mac, boolean available) throws PeerException {
        if (mac == null) {
            throw new PeerException("Invalid uuid specified.");
        }

        StringBuffer sb = new StringBuffer();

        sb.append(SET_PEER_AVAILABLE_TAG_START);
        sb.append(mac);
        sb.append(STR_QUOTE);
        sb.append(AVAILABLE_ATTR_START);
        sb.append(available);
        sb.append(STR_QUOTE);
        sb.append(SLASH_TAG_CLOSE);

        return stringOutputStream(sb.toString());
    }
}

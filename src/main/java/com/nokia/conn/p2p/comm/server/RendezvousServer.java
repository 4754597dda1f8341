/*
 * Serves the rendezvous profile to group peers. handleRequest dispatches on the XML root tag to
 * the join, leave or find handler; each handler parses attributes, calls the Rendezvous handler
 * set through setServiceHandler, and builds its reply with the inherited comm helper. A join
 * builds a Peer from the port, optional uuid and host attributes and the sender's session, then
 * registers it. A leave unregisters by uuid, and a find looks peers up either by uuid or by
 * profile URIs. The service handler must be set before requests arrive, or every request fails
 * with error 421.
 */
package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.PIDServiceUtil;
import com.nokia.conn.p2p.Peer;
import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.Rendezvous;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.util.Log;
import com.nokia.wtk.util.ArrayUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * RendezvousServer handles XML messages from group <i>Peers</i>. The <i>Rendezvous
 * Peer</i> uses this class to process offer messages and service handlers to provide
 * the business logic.
 */
 
public class RendezvousServer extends XMLServerListener {

    /**
     * Stays null until setServiceHandler is called; handleRequest checks it before parsing
     * anything.
     */
    private Rendezvous serviceHandler = null;
    
    public RendezvousServer() throws PeerException {
        
        super();
    }
    
    public void setServiceHandler(Rendezvous handler) {
        
        serviceHandler = handler;
    }
    
    Object handleRequest(Element root, P2PMessage msg) throws P2PError {
    
        if (serviceHandler == null)
            throw new P2PError(421, 
                          "Rendezvous: Service handler not started yet.");
        
        Object response = null;
       
        
        // The root tag selects the operation, and the comparison is case-sensitive, so <Join> is
        // rejected as an unknown request.
        String requestType = root.getTagName();
       
        if (requestType == null) // should never happen
            throw new P2PError("Rendezvous: Empty request.");
        
        if (requestType.equals("join")) { 
            
            Log.debug("Rendezvous: Received peer join request."); 
            
            response = handleJoinRequest(root , msg);
            
        } else if (requestType.equals ("leave")) { 
           
            Log.debug("Rendezvous: Received peer leave request."); 
             
            response = handleLeaveRequest(root, msg);
             
        } else if (requestType.equals ("find")) { 
           
            Log.debug("Rendezvous: Received find peers request."); 
            
            response = handleFindRequest(root, msg);
              
        } else 
            throw new P2PError("RendezvousPeer: Unknown request." + requestType);  
        
        return response;
    }  
    
    /**
     * Handles a JOIN request from a group <i>Peer</i>.
     */
    private Object handleJoinRequest(Element root, P2PMessage msg) throws P2PError {

        // Parse the request.
        //
        Peer peer = parseJoinRequest(root, msg.getSession ());
         
        // Hand off to the servicehandler.

        serviceHandler.registerPeer(peer);
         
        Log.debug("Sending UUID:"+peer.getUUID ());
        
        // getUUID is called only after registerPeer returns, so the join reply reports the Peer's
        // UUID as it stands after registration.
        return comm.buildJoinReply(peer.getUUID ());
    }
    
    /**
     * Parses a JOIN request.
     */
    private Peer parseJoinRequest(Element root, P2PSession session) 
        throws P2PError {
         
        NamedNodeMap attr = root.getAttributes();
       
        if (attr == null) 
            throw new P2PError("Rendezvous: No attributes specified in <join>."); 
            
        
        Node port = attr.getNamedItem("port");

        Hashtable props = new  Hashtable ();
        try {
            // Parsing and then reprinting normalizes the port, so "0080" is stored as "80". A
            // missing port attribute leaves port null, and the resulting NullPointerException
            // becomes a P2PError. A non-numeric value such as "http" or "" gets error 553.
            String portstr = String.valueOf(Integer.parseInt(port.getNodeValue ()));
            
            props.put("port", portstr);
             
        } catch (NullPointerException npe) { 
            
            throw new P2PError("Rendezvous: Port value not specified in <join>."); 
            
        } catch (NumberFormatException nfe) { 
            
            throw new P2PError(553, "Rendezvous: Port value must be an int in <join>.");
        }
        
        
        // Pick up the UUID if any.
        //
        
        try {
            // The uuid attribute is optional: when it is absent, getNamedItem returns null, the
            // NullPointerException is swallowed, and props gets no uuid entry.
            String uuid = attr.getNamedItem("uuid").getNodeValue();
         
            props.put("uuid", uuid);
         
        } catch (NullPointerException npe) {}
         
        // Pick up the host if any.
        //
        String host=null;
        try {
            
            host = attr.getNamedItem("host").getNodeValue();
            
        } catch (NullPointerException npe) {
           
            try {
                
                // With no host attribute, the IP address of this server's own host is used, and a
                // failure to resolve it is reported as error 451.
                host = InetAddress.getLocalHost().getHostAddress();
         
            }catch (UnknownHostException e) {
               
                throw new P2PError(451, e.getMessage());
            }
            
        } finally {
            
            props.put("host", host);
        }
        
         PIDServiceUtil pis;
         pis = new PIDServiceUtil(props, false);
         // The Peer is bound to the sender's session, which RendezvousNotifier later reaches
         // through getSession to notify this peer.
         Peer peer = new Peer(pis, session);
         return peer;
    }
    
    /**
     * Handles a LEAVE request from a group <i>Peer</i>.
     */
    private Object handleLeaveRequest(Element root, P2PMessage msg) throws P2PError {
       
        String uuid = parseLeaveRequest(root);
         
        // Unregistering is by UUID alone; an OK reply follows whatever the handler does with the
        // UUID, unless it throws.
        serviceHandler.unregisterPeer(uuid);
         
        Log.debug("Rendezvous: Ungeresting Peer UUID: " + uuid );
        
        return comm.buildOKReply();
    }
    
    /**
     * Parses a LEAVE request.
     *
     * @return the uuid of the <i>Peer</i> that is leaving.
     */
    private String parseLeaveRequest(Element root) throws P2PError {
        
        NamedNodeMap attr = root.getAttributes();
        if (attr == null) 
            throw new P2PError("Rendezvous: uuid attribute not specified in <leave>.");
       
        Node uuid = attr.getNamedItem("uuid");
        String u = null;
        try {
            // A missing uuid attribute leaves uuid null, and the NullPointerException raised here
            // is turned into a P2PError.
            u = uuid.getNodeValue();
            
            return u;
            
        } catch (NullPointerException npe) {
            
            throw new P2PError("Rendezvous: Empty uuid attribute value in <leave>.");
        }
    }
    
    /**
     * Handles a FIND Peer request from a group Peer.
     */
    private Object handleFindRequest(Element root, P2PMessage msg) throws P2PError {
        
        FindRequestParser p = new FindRequestParser(root);
         
        Peer[] result = new Peer[0];
        String uuid = null;
        Peer peer;
        uuid = p.getUUID ();
        
        // Senders whose session offers the rendezvous profile are answered through the findLocal
        // methods, and all others through the findGroup methods.
        boolean flag = isRendezvousPeer(msg.getSession ()); 
        if ( uuid != null){
            if (flag) {
                peer = serviceHandler.findLocalPeer (uuid);
            }else {
                peer = serviceHandler.findGroupPeer (uuid);
            }
            // A uuid lookup always yields a one-element array holding whatever the handler
            // returned for that UUID.
            result = new Peer[1];
            result[0] = peer;
        }else {
            if( flag ) {
                // Without a uuid, the parsed profile URIs and the any flag decide which peers are
                // returned.
                result = serviceHandler.findLocalPeers(p.getProfiles(),p.isAny());
            }else {    
                result = serviceHandler.findGroupPeers(p.getProfiles(),p.isAny());
            }
        }
        return comm.buildFindReply(result);
    }
    
    /**
     * Checks whether the session offers the rendezvous profile.
     */
    private boolean isRendezvousPeer(P2PSession session){
        Iterator iter = session.getProfiles ();
        
        while(iter.hasNext()) {
            if("http://nokia.com/beep-profiles/peer-rendezvous".equals ((String)iter.next ())) 
                return true;
        }
        return false;
    }

    //
    // Helper classes.
    //
    
    private static class FindRequestParser {
        
        /**
         * True only when match="any"; any other value, or none, keeps the default of matching all
         * profiles.
         */
        private boolean any = false;
        private String[] profiles = new String[0];
        private String uuid = null;
        
        String getUUID () {
            return uuid;
        }
        
        boolean isAny() {
            
            return any;
        }
        
        String[] getProfiles() {
            
            return profiles;
        }
        
        FindRequestParser(Element root) throws P2PError {
            
            this.uuid =  root.getAttribute ("uuid");
            // getAttribute returns an empty string for a missing attribute, so the empty value is
            // mapped to null to mean that no uuid was given.
            if("".equals(this.uuid)) this.uuid = null;
            
            if(this.uuid != null)
                return;
           
            // "all" is default
            //
            String match = root.getAttribute("match");
            
            if ("any".equals(match))
                any = true;
            
            NodeList l = root.getElementsByTagName("profile");
            
            if (l == null || l.getLength() < 1)
                throw new P2PError("Rendezvous: No <profile> specified in <find>.");
            
            for (int i = 0; i < l.getLength(); i++) {
                
                Element profile = (Element)l.item(i);
                
                if (profile == null) 
                    throw new P2PError("Rendezvous: Error parsing <profile> in <find>.");
                
                String uri = getAttrValue(profile, "uri");
                
                // Each URI is handed to ArrayUtils.add together with the current array, and the
                // returned array replaces profiles.
                String[] profileUris = (String[])ArrayUtils.add(profiles, uri);
                
                profiles = profileUris;
            }
        }
        
        private static String getAttrValue(Element elem, String name) 
            throws P2PError {
            
            // Unlike getAttribute, getAttributeNode returns null for a missing attribute, so
            // absence can be reported as an error while an empty uri is still accepted.
            Attr attr = elem.getAttributeNode(name);
            
            if (attr == null) 
                throw new P2PError("Rendezvous: '" + name + "' attribute not specified in " + 
                                 elem.getTagName());
             
            String value = attr.getValue();
            
            if (value == null)
                throw new P2PError("Rendezvous: '" + name + "' attribute not specified in " + 
                                 elem.getTagName());
                
            return value;
        }
        
    }
}

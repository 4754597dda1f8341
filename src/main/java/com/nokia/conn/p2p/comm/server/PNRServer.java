package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.PIDServiceUtil;
import com.nokia.conn.p2p.PNR;
import com.nokia.conn.p2p.Peer;
import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.PeerIdentityService;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The PNRServer handles received <register-peer>, <register-address>, and 
 * <get-addresses> messages.
 */

public class PNRServer extends XMLServerListener {
    
    /**
     * The Peer Identity service handler.
     */
    private PNR serviceHandler = null;

    /**
     * The XML parser.
     */
    private DocumentBuilder builder;
    
    /**
     * Creates a PNRServer.
     *
     * @exception PeerException thrown when an error occurrs creating the
     *                          registry server.
     */
    public PNRServer() throws PeerException {
        
        // One parser is built per server and shared by every request. parseRoot serializes access
        // to it.
        super();
        try {
            DocumentBuilderFactory factory = 
                DocumentBuilderFactory.newInstance();
            
            // The XML comes from remote peers; do not resolve external entities.
            //
            try {
                // If either feature is rejected, the parser is still built and used with its
                // default entity handling.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException unsupported) {
                // The parser does not support these features.
            }
                    
            builder = factory.newDocumentBuilder();
        
        } catch (ParserConfigurationException pce) {
            
            // Construction fails outright if no parser can be built, so builder is never null
            // after the constructor.
            throw new PeerException("Invalid parser configuration.", pce);
        }
    }
    
    /**
     * Sets the service handler.
     *
     * @param handler the service handler.
     */
    public void setServiceHandler(PNR handler) {
        
        serviceHandler = handler;
    }
    
    Object handleRequest(Element root, P2PMessage msg) throws P2PError {
    
        Object response = null;
        
        // Requests that arrive before setServiceHandler are refused with code 421.
        if (serviceHandler == null)
            throw new P2PError(421, 
                          "PNR: Service handler not started yet.");
        
        String requestType = root.getTagName();
       
        if (requestType == null) // should never happen
            throw new P2PError("PNR: Empty request.");
        
        if ("register-peer".equals(requestType)) { 
            
            Log.debug("PNR: Received register-peer request."); 
            
            response = handleRegisterPeerRequest(root, msg);
             
        } else if ("register-address".equals(requestType)) { 
            
            // register-address is a recognised tag, but it is always rejected.
            throw new P2PError("PNR: Operation not supported: " + requestType); 
            
        } else if ("get-addresses".equals(requestType)) { 
            
            // The <get-addresses> element's attributes and children are ignored.
            response = handleGetAddressesRequest();
            
        } else 
            throw new P2PError("PNR: Unknown request." + requestType);  
        
        return response;
    }
    
    /**
     * Handles the register-peer request.
     *
     * @param root the register-peer Element.
     * @param msg the message.
     * @return the register-peer-reply message.
     * @exception P2PError thrown when an error occurrs processing the request.
     */
    private Object handleRegisterPeerRequest(Element root, P2PMessage msg) 
        throws P2PError {
         
        // Parse the request.
        //
        String phoneNo = parseRegisterPeerRequest(root);
        
        // Find out its UUID by querying for peer identity
        // Start the PeerIdentityServer channel first
        //
        P2PSession session = msg.getSession();
        // The peer's UUID comes from a synchronous peer-identity query on the same session that
        // sent register-peer. The reply is built only after that query answers.
        String uuid = null;
        try{
            session.startChannel("http://nokia.com/beep-profiles/peer-identity", this);
            Object xmlData = comm.buildUuidQuery();
            InputStream response = session.sendMSG("http://nokia.com/beep-profiles/peer-identity", xmlData);
            uuid = parseQueryUidResponse(response);
        }catch(Exception e){
            e.printStackTrace();
            // Any failure while opening the channel, sending or parsing aborts registration. No
            // Peer is created or registered.
            throw new P2PError("PNR: Peer identity query failed: " + e.getMessage());
        }
        
        // Create a PeerIdentityService
        //
        Hashtable properties = null;
        PeerIdentityService pis;
        pis = new PIDServiceUtil(properties, false);
        // phoneNo is null when the request had no number attribute; it is stored as given.
        pis.setValue("phone", phoneNo);
        pis.setValue("uuid", uuid);
        
        Log.debug("UUID is "+uuid);
        
        // Create a Peer.
        //       
        Peer peer = new Peer(pis, msg.getSession ());
         
        // Hand off to the servicehandler.
        //
        try {
            // A non-null phone from the handler yields a register-peer reply carrying that number.
            // A null phone falls through to a plain OK reply.
            String phone = serviceHandler.registerPeer(peer);
             
            if (phone != null) 
                return comm.buildRegisterPhonePeerReply(phone);
            
        } catch (P2PError p2pe) {
            
            // A P2PError keeps its code. Any other Throwable, including an Error, becomes a
            // P2PError that keeps only its message.
            throw p2pe;
            
        } catch (Throwable t) {
            
            throw new P2PError(t.getMessage());
        }
        
        return comm.buildOKReply();
    }
    
    /**
     * Parses the response to a UUID query.
     *
     * @param stream the response stream.
     * @return the queried UUID.
     * @exception P2PError thrown when an error occurrs processing the response.
     */
    protected String parseQueryUidResponse(InputStream stream) throws P2PError {
        
        Element root = parseRoot(stream);
        
        String responseType = root.getTagName();
        
        if (responseType == null)
            throw new P2PError("Empty reaponse, expected <ok> or <error>."); 
        
        // An <error> root is rejected with its tag name. Only a <value> root yields a UUID.
        if (responseType.equals("error")) {
            
            throw new P2PError("Unknown reaponse: " + responseType); 
        
        }else if(responseType.equals("value")){
           
            // The UUID is the text of the first child node, e.g. <value>1234</value> gives "1234".
            String uuid = root.getFirstChild ().getNodeValue();
            return uuid;
            
        }else { // should never happen
            
            throw new P2PError("Unknown reaponse: " + responseType); 
        }
    }
    
    /**
     * Parses a register-peer request and returns the phone peer
     * name.
     *
     * @param root the register-peer Element.
     * @return the Peer phone number or null if none specified.
     */
    private String parseRegisterPeerRequest(Element root) {
        
        // getAttribute returns an empty string for a missing attribute, so an absent number and
        // number="" both map to null.
        String name = root.getAttribute("number");
        
        if ("".equals(name))
            name = null;
        
        return name;
    }
    
    /**
     * Handles the get-addresses request.
     *
     * @return the get-addresses-reply message.
     * @exception P2PError thrown when an error occurrs processing the request.
     */
    private Object handleGetAddressesRequest() throws P2PError {
        
        Peer[] peers = serviceHandler.getAddresses();

        return comm.buildGetAddressesReply(peers);
    }
    
    protected Element parseRoot(InputStream xml) throws P2PError {
        
        // Parse failures and a missing document or root all surface as P2PError, so callers only
        // see that type.
        Document doc = null;
        try {
            synchronized(builder){ 
              
               // DocumentBuilder is not thread-safe.
               //
               
               doc = builder.parse(xml);
            }
        
        } catch (SAXException se) {
            se.printStackTrace();
            throw new P2PError("XML parsing error: " + se.getMessage());   
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new P2PError("Error parsing P2P XML message: " + ioe.getMessage());
        }
        
        // Validate the document.
        //
        if (doc == null) 
            throw new P2PError("Invalid P2P XML document.");
        
        Element root = doc.getDocumentElement();
        if (root == null) 
            throw new P2PError("Invalid P2P XML root element.");
        
        return root;
    }
}

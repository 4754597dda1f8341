package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.PeerIdentityHandler;
import com.nokia.connect.p2p.handler.RemotePeerIdentityHandler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This service is used for advertising the service based on it's supported
 * profiles.  
 * p2p.Peerentity information can be added in to the
 * service. These values could be for instance uuid, peer name, version,
 * phone - number etc. The service provides:
 * 1. API for managing identity information
 * 2. MessageHandler for handling identity information requests and notifying
 *    about identity value changes
 *
 */
public class PeerIdentityService implements ServiceHandler {
  
  /**
  * Name of the PeerIdentityValue containing the peer UUID
  */
  public static final String PID_NAME_UUID = "uuid"; 

  /**
   * Name of the PeerIdentityValue containing the peer name
   */
  public static final String PID_NAME_NAME = "name";
  
  /**
   * Name of the PeerIdentityValue containing the peer version
   */
  public static final String PID_NAME_VERSION = "version";
  
  /**
   * Name of the PeerIdentityValue containing the peer phone number
   */
  public static final String PID_NAME_PHONE_NUMBER = "phone-number";
  
  /**
   * Name of the PeerIdentityValue containing the peer MAC address
   */
  public static final String PID_NAME_MAC_ADDRESS = "mac-address";

  /**
   * Name of the PeerIdentityValue containing the peer host IP address
   */
  public static final String PID_NAME_HOST = "host";

  /**
   * Name of the PeerIdentityValue containing the peer port
   */
  public static final String PID_NAME_PORT = "port";
  
  /**
   * Peer identity profile
   */
  public static final String PROFILE = 
    "http://nokia.com/beep-profiles/peer-identity";
  
  /**
   * Local or remote peer instance
   */
  private Peer peer;

  /**
   * Identity service communicating with peer implementation
   */
  private IdentityService service; 

  /**
   * This static class represents an identity value of a peer.
   * The values are by nature either a string describing
   * some feature/property of a peer. E.g., "version" could be
   * key for accessing the platform version of the peer.<br>
   * <br>
   * A PeerIdentityValue is a list of strings represented by
   * the key, e.g., "version", and a set of strings, each 
   * String denoting a separate version value, e.g. "1.0.0" 
   */
  public static class Value {
      
    /**
     * Identity value name
     */
    private String name;
    
    /**
     * Flag indicating if the Value can be modified
     */
    private boolean mutable;
    
    /**
     * Containing a text only value
     */
    private String textValue;
    
    /**
     * String arrays
     */
    private ArrayList listValue;

    /**
     * Peer Identity class
     */
    Value() {
      // Creates a list value with no name whose mutable flag is false, so addValue and removeValue
      // on it always throw UnsupportedOperationException.
      this(null, null, false);
    }
    
      /**
       * Constructor for creating identity
       *
       * @param name
       * @param textValue 
       * @param mutable 
       */
    Value(final String name, final String textValue, final boolean mutable) {
    
      this.name = name;
      this.mutable = mutable;
    
      // A null text value makes this a list value
      if (textValue != null) {
        this.textValue = textValue;
        this.listValue = null;
      } else {
        this.textValue = null;
        this.listValue = new ArrayList();
      }      
    }
      
      /**
       * Accessor for name
       * @return name
       */
      public String getName() {
        return name;
      }

      /**
       * Accessor for flag telling the type of a value, i.e.
       * if it is a String or an array of Strings
       * @return true if type is String
       */
      public boolean isText() {
        return textValue != null;
      }

      /**
       * Accessor for textValue
       * @return textValue
       * @throws UnsupportedOperationException
       */
      public String getTextValue() throws UnsupportedOperationException {
        // Because the constructor always sets one of the two fields, this throws for every list
        // value, and a text value never reaches the null return.
        if (textValue == null && listValue != null) {
          throw new UnsupportedOperationException("Not a text value");
        }
        return textValue;
      }
    
      /**
       * Setter for textValue
       * @param value
       * @throws UnsupportedOperationException
       */
      public void setTextValue(final String value) 
        throws UnsupportedOperationException {

        // The order of checks matters: read-only wins over the type mismatch, so a read-only list
        // value reports "read-only" rather than "Not a text value".
        if (!mutable) {
          throw new UnsupportedOperationException("Value is read-only");
        } else if (textValue == null && listValue != null) {
          throw new UnsupportedOperationException("Not a text value");
        } else if (value == null || value.length() == 0) {
          throw new IllegalArgumentException("Null or empty text value");
        }
      
        textValue = value;
      }

      /**
       * Accessor for listValue
       * @return listValue as an array
       */
      public Value[] getListValue() throws UnsupportedOperationException {
        if (listValue == null) {
          throw new UnsupportedOperationException("Not a list value");
        }
        // Returns a fresh array, so changes to the returned array do not affect the list; the
        // Value objects inside it are shared.
        return (Value[])listValue.toArray(new Value[listValue.size()]);
      }

      /**
       * Add a value to listValue
       * @param value
       */
      public void addValue(final Value value) throws 
        UnsupportedOperationException,
        IllegalArgumentException {
        if (!mutable) {
          throw new UnsupportedOperationException("Value is read-only");
        }
        if (listValue == null) {
          throw new UnsupportedOperationException("Not a list value");
        }
        // A duplicate is rejected with the same "Null value" message as null, so the message does
        // not say which of the two happened. Duplicates are detected with contains, which relies
        // on Value.equals.
        if (value != null && !listValue.contains(value)) {
          listValue.add(value);
        } else {
          throw new IllegalArgumentException("Null value");
        }
      }

      /**
       * Remove the passed value
       * @param value
       * @throws UnsupportedOperationException
       * @throws IllegalArgumentException
       */
      public void removeValue(final Value value) throws 
        UnsupportedOperationException,
        IllegalArgumentException {
        if (!mutable) {
          throw new UnsupportedOperationException("Value is read-only");
        }
        if (listValue == null) {
          throw new UnsupportedOperationException("Not a list value");
        }
        if (value == null) {
          throw new IllegalArgumentException("Null value");
        }
        // Removing a value that is not in the list is silently ignored.
        if (listValue.contains(value)) {
          listValue.remove(listValue.indexOf(value));
        }
      }
  }
  
  /**
   * Package-private constructor.
   */
  PeerIdentityService() {
  }
  
  /**
   * Method for creating and firing PeerIdentityValue events
   * @param valueName
   * @throws PeerException 
   * @throws UnsupportedOperationException 
   * @throws IllegalStateException 
   */
  public void fireValueChanged(final String valueName) 
    throws IllegalStateException, UnsupportedOperationException,PeerException {
      
    // getService creates the backing service on first use and throws PeerException if setPeer has
    // not been called yet.
    getService().fireValueChanged(valueName);
      
  }

  /**
   * Accessor allowing getting an identity.
   * 
   * The order of which the identities are 
   * retrieved is either content of message exchange with remote peer (if peer 
   * is not the application peer) or local cache.
   * 
   * @param valueName 
   * @return PeerIdentityValue
   */
  public Value getValue(final String valueName) {
    Value val = null;
    // A PeerException, including a missing peer, is printed and turned into a null result, so
    // callers must handle null.
    try {
      val = getService().getValue(valueName);
    } catch (PeerException pe) {
      pe.printStackTrace();
    }

    return val;
  }

  /**
   * Accessor allowing getting latest content of the identity.
   * 
   * @param valueName 
   * @return PeerIdentityValue
   */
  public Value getLatestValue(final String valueName) {
    Value v = null;
    try {
    v = getService().getLatestValue(valueName);
    } catch (PeerException pe) {
      pe.printStackTrace();
    }
    
    return v;
  }

  /**
   * Setter allowing adding an identity.
   * @param value
   * @throws UnsupportedOperationException
   */
  public void addValue(final Value value) 
    throws UnsupportedOperationException, IllegalArgumentException {
    
    try {
    // A PeerException is swallowed here, so a failed add is only visible in the printed stack
    // trace.
    getService().addValue(value);
    } catch (PeerException pe) {
      pe.printStackTrace();
    }

  }

  /**
   * Setter allowing removing an identity
   * @param value
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException
   */
  public void removeValue(final Value value) 
    throws UnsupportedOperationException, IllegalArgumentException {

    try {
      getService().removeValue(value);
    } catch (PeerException pe) {
      pe.printStackTrace();
    }

  }
    
  /**
   * Creates a Value including a textValue
   *
   * @param textValue
   * @param name The name of the value
   * @return Value
   * @throws UnsupportedOperationException 
   * @throws IllegalArgumentException 
   */
  public Value createTextValue(final String textValue, final String name) 
    throws UnsupportedOperationException, IllegalArgumentException {
    // Only null is rejected; an empty textValue passes this check but makes addValue fail later
    // because the name check there rejects only empty names.
    if (textValue == null || name == null) {
      throw new IllegalArgumentException(
        "Text value cannot be null or empty string");
    }
    Value v = null;
    try {
      // Values are mutable only when created for a local peer. If no peer is assigned, the
      // PeerException is logged and null is returned instead of being thrown.
      v = new Value(name, textValue, isLocalPeer());
    } catch (Throwable t) {
      log("Error creating text value: " + t.getMessage());
    }
    return v;
  }
    
  /**
   * Creates a Value including a list of values
   * 
   * @param name The name of the value
   * @return Value
   * @throws UnsupportedOperationException 
   */
  public Value createListValue(final String name) 
    throws UnsupportedOperationException {
    Value v = null;
    try {
      v = new Value(name, null, isLocalPeer());
    } catch (Throwable t) {
      log("Error creating list value: " + t.getMessage());
    }
    return v;
  }
    
  /**
   * Returns value as XML 
   * @param valueName 
   * @return XML document
   */
  String getValueAsXML(final String valueName) {
      //TODO: implement
      return null;
    }
    
  /**
   * Sets value as XML
   * @param valueName 
   * @param xmlElement 
   */
  void setValueAsXML(final String valueName, final String xmlElement) {
      //TODO: implement
    }
    
  /** 
   * {@inheritDoc}
   */
  public MessageHandler getMessageHandler() {
    MessageHandler mh = null;
    try {
      mh = getService().getMessageHandler();
    } catch (PeerException pe) {
      pe.printStackTrace();
    }

    return mh;
  }

  /** 
   * {@inheritDoc}
   */
  public String getProfile() {
    return PROFILE;
  }
  
  /* (non-Javadoc)
   * @see com.nokia.connect.p2p.ServiceHandler#setPeer(
   * com.nokia.connect.p2p.Peer)
   */
  public void setPeer(final Peer peer) throws IllegalStateException {
    // The peer can be assigned only once; a second call throws even if it passes the same peer.
    if (this.peer != null) {
      throw new IllegalStateException();
    }
    this.peer = peer;
  }
  
  /**
   * Returns the peer
   * @return peer
   * @throws PeerException
   */
  Peer getPeer() throws PeerException {
    if (peer == null) {
      throw new PeerException("PeerIdentityService peer not yet assigned.");
    }
    return peer;
  }

  /**
   * Returns the identity service, creating it for a local or remote peer
   * on first use.
   * @return identity service
   * @throws PeerException
   */
  private IdentityService getService() throws PeerException {
          
    // The service is created lazily and is never replaced afterwards. If the peer is neither a
    // LocalPeer nor a RemotePeer, it stays null and callers then fail with a NullPointerException.
    if (service == null) {
      if (isLocalPeer()) {
        service = new LocalIdentityService(this);
      } else if (isRemotePeer()) {
        service = new RemoteIdentityService((RemotePeer)getPeer());
      }
    }
    return service;
  }

  /**
   * Returns true if this instance represents a local peer.
   * @return isLocal
   * @throws PeerException
   */
  private boolean isLocalPeer() throws PeerException {
    return getPeer() instanceof LocalPeer;
  }

  /**
   * Returns true if this instance represents a remote peer.
   * @return isRemote
   * @throws PeerException
   */
  private boolean isRemotePeer() throws PeerException {
    return getPeer() instanceof RemotePeer;
  }

  /**
   * Logs the given message.
   * @param message
   */
  private static void log(final String message) {
    LogUtil.getLogUtil().log(message);
  }

  /**
   * Service interface.
   */
  private interface IdentityService {
      
    /** 
     * Notifies local peer service that a value of one of its identity values
     * has changed.
     * @param valueName
     * @throws UnsupportedOperationException 
     * @throws IllegalStateException 
     */
    void fireValueChanged(final String valueName) 
      throws IllegalStateException, UnsupportedOperationException;

    /**
     * Method for obtaining identity value, possibly a cached value.
     * @param valueName
     * @return Value
     */
    Value getValue(final String valueName);
    
    /**
     * Method for obtaining identity value on which the peer service 
     * has received the latest change notification.
     * @param valueName
     * @return Value
     */
    Value getLatestValue(final String valueName);
    
    /**
     * Method for adding an identity value.
     * @param v
     * @throws UnsupportedOperationException 
     * @throws IllegalArgumentException 
     */
    void addValue(final Value v) 
        throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Method for removing an identity value.
     * @param v
     * @throws UnsupportedOperationException 
     * @throws IllegalArgumentException 
     */
    void removeValue(final Value v) 
        throws UnsupportedOperationException, IllegalArgumentException;
    
    /**
     * Method for obtaining the message handler for this identity.
     * @return MessageHandler
     */
    MessageHandler getMessageHandler();
    
  }

  /**
   * This class implements identity service that can be used by local application.
   *
   */
  private static class LocalIdentityService implements IdentityService {
      
    /**
     * Service identity values
     */
    private Hashtable identityValues;

    /**
     * Identity service request handling message handler
     */
    private MessageHandler messageHandler;
    
    /**
     * Constructs a local identity service.
     * @param service
     */
    LocalIdentityService(final PeerIdentityService service) 
        throws PeerException {
      
      identityValues = new Hashtable();
      messageHandler = new PeerIdentityHandler(service);
    }
    
    /** 
     * Notifies local peer service that a value of one of its identity values
     * has changed.
     * @param valueName
     * @throws UnsupportedOperationException 
     * @throws IllegalStateException 
     */
    public void fireValueChanged(final String valueName) 
      throws IllegalStateException, UnsupportedOperationException {
      
      if (!LocalPeer.getLocalPeer().isJoined()) {
         throw new IllegalStateException("Peer not joined yet!");
      } 
      
      // The joined check runs first, so an unjoined peer gets IllegalStateException; otherwise
      // this always throws UnsupportedOperationException.
      if (true) {
         throw new UnsupportedOperationException("Not yet supported.");
      } 
    }

    /**
     * Method for obtaining local identity value
     * @param valueName
     * @return Value
     */
    public Value getValue(final String valueName) {
      if (valueName == null) {
        return null;
      }
      return (Value)identityValues.get(valueName);
    }
   
    /**
     * Method for obtaining local identity value
     * @param valueName
     * @return Value
     */
    public Value getLatestValue(final String valueName) {
      // Locally, the cached value is already the latest, so no separate fetch is needed.
      return getValue(valueName);
    }
   
    /**
     * Method for adding an identity value.
     * @param value
     * @throws UnsupportedOperationException 
     * @throws IllegalArgumentException 
     */
    public void addValue(final Value value) 
      throws UnsupportedOperationException, IllegalArgumentException {
      
      if (value == null || value.getName() == null || 
        value.getName().length() == 0) {
        throw new IllegalArgumentException("Value must be non-null and named."); 
      }
      
      // Values are keyed by name, so adding a value with an existing name replaces the earlier
      // one.
      identityValues.put(value.getName(), value);
    }
    
    /**
     * Method for removing a local identity value.
     * @param value
     */
    public void removeValue(final Value value) 
      throws UnsupportedOperationException, IllegalArgumentException {
      
      if (value == null || value.getName() == null || 
        value.getName().length() == 0) {
        throw new IllegalArgumentException("Value must be non-null and named."); 
      }
      
      // Removal happens only when this exact value is stored; a different Value with the same name
      // leaves the stored entry in place.
      if (identityValues.containsValue(value)) {
        identityValues.remove(value.getName());
      }
    }
    
    /**
     * Method for obtaining the message handler for this identity.
     * @return MessageHandler
     */
    public MessageHandler getMessageHandler() {
      return messageHandler;
    }
    
  }

  /**
   * This class implements identity service for a remote peer.
   *
   */
  private static class RemoteIdentityService implements IdentityService {
      
    /** 
     * Remote peer instance
     */
    private RemotePeer peer;

    /**
     * Service identity values
     */
    private Hashtable identityValues;

    /**
     * Identity service request handling message handler
     */
    private RemotePeerIdentityHandler messageHandler;
    
    /**
     * Constructs a remote identity service.
     * @param peer
     */
    RemoteIdentityService(final RemotePeer peer) throws PeerException {

      this.peer = peer;
      identityValues = new Hashtable();
    }
    
    /** 
     * Not supported for a remote peer; always throws.
     * @param valueName
     * @throws UnsupportedOperationException 
     */
    public void fireValueChanged(final String valueName) 
      throws UnsupportedOperationException {
    throw new UnsupportedOperationException("fireValueChanged: Not supported for remote peer.");
    }

    /**
     * Returns the cached identity value, fetching it from the remote peer
     * if not cached yet.
     * @param valueName
     * @return Value
     */
    public synchronized Value getValue(final String valueName) {
      if (valueName == null) {
        return null;
      }
      
      // A cache miss, including a value that was never fetched, triggers a remote request.
      Value v = (Value)identityValues.get(valueName);
      if (v == null) {
        v = getLatestValue(valueName);
      }
      return v;
    }

    /**
     * Fetches the identity value from the remote peer and caches it.
     * @param valueName
     * @return Value
     */
    public synchronized Value getLatestValue(final String valueName) {
      
      // This always asks the remote peer, even when the value is already cached, and then
      // refreshes the cache with the answer.
      Value v = ((RemotePeerIdentityHandler)getMessageHandler()).
        getValue(valueName);
      
      // A null or unnamed answer from the remote peer is not cached, and it is still returned to
      // the caller as it is.
      try {
        addValue(v);
      } catch (IllegalArgumentException iae) {
      }
      
      return v;
    }
    
    /**
     * Method for adding an identity value.
     * @param value
     * @throws IllegalArgumentException 
     */
    public synchronized void addValue(final Value value) 
      throws IllegalArgumentException {
      
      if (value == null || value.getName() == null ||
        value.getName().length() == 0) {
        throw new IllegalArgumentException("Value must be non-null and named."); 
      }
      
      identityValues.put(value.getName(), value);
    }
    
    /**
     * Not supported for a remote peer; always throws.
     * @param value
     * @throws UnsupportedOperationException
     */
    public void removeValue(final Value value) 
      throws UnsupportedOperationException {
      throw new UnsupportedOperationException("removeValue: Not supported for remote peer.");
    }
    
    /**
     * Method for obtaining the message handler for this identity.
     * @return MessageHandler
     */
    public MessageHandler getMessageHandler() {
      
      // Lazy creation happens inside the lock so that concurrent callers share a single handler
      // and connection.
      synchronized (this) {
        if (messageHandler == null) {
          try {
            messageHandler = new RemotePeerIdentityHandler(peer);
          } catch (Throwable t) {
            // Only the cause's message is kept; the original exception and its stack trace are
            // lost.
            throw new RuntimeException(t.getMessage());
          }
        } 
      }
      
      return messageHandler;
    }
    
  }

}

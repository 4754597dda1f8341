package com.nokia.connect.p2p;

import com.nokia.connect.p2p.protocol.ConnectionInitiator;
import com.nokia.wtk.util.ArrayUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class represents a remote peer in the p2p framework. 
 * RemotePeer provides access to the services provided by the remote peer. 
 * Remote peers could be for instance mobile devices supporting JSR 82
 * (Bluetooth) or PC applications running on desktop computer supporting 
 * the given network technology.
 *
 */
public class RemotePeer implements Peer {
  
  /**
   * Remote peer implementation
   */
  private RemotePeer peerImpl;
  
  /**
   * All services provided by
   * the p2p framework registered to peer 
   */
  protected ServiceHandler[] services = new ServiceHandler[0];

  /**
   * ServiceConnection objects related to a peer.
   */
  protected ServiceConnection[] sConnections = new ServiceConnection[0];

  /**
   * Peer identity service for managing peer identity values
   */
  protected PeerIdentityService pidService;
  
  /**
   * Default constructor creating a remote peer representation.
   */
  public RemotePeer() {
    // The identity service is always at index 0 and is bound to this peer, so
    // getService(PeerIdentityService.PROFILE) can find it.
    services = new ServiceHandler[1];
    pidService = new PeerIdentityService();
    services[0] = pidService;
    pidService.setPeer(this);
  }

  /**
   * Constructor creating a peer with UUID, host and port.
   * @param uuid 
   * @param host IP-address
   * @param port 
   */
  RemotePeer(final String uuid, final String host, final String port) 
    throws PeerException {    
    // Invoke default constructor to ensure that instances of this class
    // have a mandatory set of fields
    this();
    // The default constructor has already run, so the identity service exists before these values
    // are stored.
    if (uuid == null) {
      throw new PeerException("Null UUID.");
    }
    String hostVal = host;
    if (hostVal == null) {
      try {
        // A null host falls back to this machine's address.
        hostVal = InetAddress.getLocalHost().getHostAddress();
      } catch (UnknownHostException uhe) {
        throw new PeerException("Error unknown host.", uhe);
      }
    }    
    try {
      // The port is only validated as an integer, and the original string is what gets stored. A
      // null port fails here as a NumberFormatException.
      Integer.parseInt(port);
    } catch (NumberFormatException nfe) {
      throw new PeerException("Non-int port: " + port, nfe);
    }
    
    // The values are created while the peer is a RemotePeer, so they are read-only text values.
    pidService.addValue(pidService.createTextValue(uuid, 
      PeerIdentityService.PID_NAME_UUID));
    pidService.addValue(pidService.createTextValue(hostVal, 
      PeerIdentityService.PID_NAME_HOST));
    pidService.addValue(pidService.createTextValue(port, 
      PeerIdentityService.PID_NAME_PORT));
  }
  
  /** 
   * {@inheritDoc}
   */
  public ServiceConnection openServiceConnection(
                             final String profile, final MessageHandler handler) 
    throws PeerError, PeerException {
    return getImplementation().openServiceConnection(profile, handler);
  }
  
  /** 
   * {@inheritDoc}
   */
  public ServiceConnection getServiceConnection(final String profile) {
    
    if (profile == null) {
      return null;
    }
    
    for (int i = 0; i < sConnections.length; ++i) {
      // This assumes every connection has a non-null profile.
      if (sConnections[i].getProfile().equals(profile)) {
        return sConnections[i];
      }
    }
    
    return null;
  }
  
  /** 
   * {@inheritDoc}
   */
  public String[] getProfiles() {
    // On any failure an empty array is returned, so callers cannot tell a failed lookup from a
    // peer with no profiles.
    String[] profiles = new String[0];
    try {
      profiles = getImplementation().getProfiles();
    } catch (PeerError pe) {
      log("Error reading profiles from remote peer implementation." 
        + pe.getMessage());
    } catch (PeerException pe) {
      log("Error reading profiles from remote peer implementation." 
        + pe.getMessage());
    }
    return profiles;
  }
  
  /** 
   * {@inheritDoc}
   */
  public Object getService(final String profile) {
    
    if (profile == null) {
      return null;
    }

    ServiceHandler handler;    
    for (int i = 0; i < services.length; ++i) {
      handler = services[i];    
      if (handler.getProfile().equals(profile)) {
        return handler;
      }
    }
    
    return null;    
  }
  
  /**
   * {@inheritDoc}
   */
  public void registerService(final String profile, final Class serviceClass) 
    throws ClassNotFoundException, IllegalStateException, PeerException {
    
    if (serviceClass == null || profile == null) {
      throw new PeerException("Invalid service.");
    }

    ServiceHandler serviceInstance = loadService(serviceClass);
    
    if (!profile.equals(serviceInstance.getProfile())) {
      throw new PeerException("Invalid service for this profile.");
    }
    
    // The array is replaced under the lock, but getService iterates over the field without locking
    // and may see either the old or the new array.
    synchronized (this) {
      services = (ServiceHandler[]) ArrayUtils.add(services, serviceInstance);
    }        
  }
  
  /**
   * Compares this remote peer instance with given instance.
   * @param peer 
   * @return equals
   */
  public boolean equals(final Peer peer) {
    
    try {
      if (peer == null) {
        return false;
      } else {
        // This throws NullPointerException when either uuid is missing; the catch below turns that
        // into false. Two peers without uuids therefore never compare equal.
        return getUUID(this).equals(getUUID(peer));
      }
    } catch (Throwable t) {
      log("Error while comparing a peer with RemotePeer.");
      t.printStackTrace();
      return false;
    }
  }

  /**
   * Reads uuid value of the given peer instance.
   * @param peer
   * @return uuid value
   */
  private static String getUUID(final Peer peer) {
    PeerIdentityService pIS = 
      (PeerIdentityService) 
        peer.getService(PeerIdentityService.PROFILE);
    if (pIS != null) {
      // getValue may return null, and the getTextValue call then throws; equals relies on its
      // catch for that case.
      return pIS.getValue(PeerIdentityService.PID_NAME_UUID)
        .getTextValue();
    }
    return null;
  }

  /**
   * Loading a class implementing the ServiceHandler interface.
   * @param serviceClass
   * @return service handler implementation
   */
  private ServiceHandler loadService(final Class serviceClass) 
    throws PeerException {
    
    // Checked before loading so that classes that are not handlers fail with a clear message
    // instead of a ClassCastException.
    if (!ServiceHandler.class.isAssignableFrom(serviceClass)) {
      throw new PeerException("Service must be an instance of ServiceHandler.");
    }
        
    try {
      ClassLoader classLoader = getClass().getClassLoader();
      // The class is reloaded by name through this class's loader and needs an accessible
      // no-argument constructor.
      ServiceHandler serviceInstance = 
        (ServiceHandler) classLoader.loadClass(serviceClass.getName()).
        newInstance();
      
      // setPeer is called on a fresh instance, so it cannot throw IllegalStateException here.
      serviceInstance.setPeer(this);
      
      return serviceInstance;
    } catch (ClassNotFoundException cnfe) {
      throw new PeerException("Service implementation not found.", cnfe);
    } catch (InstantiationException ie) {
      throw new PeerException("Service instantiation failed.", ie);
    } catch (IllegalAccessException iae) {
      throw new PeerException("Service instantiation access denied.", iae);
    }
  }

  /**
   * Creating a remote peer implementation and returning it.
   * @return remote peer implementation
   */
  private RemotePeer getImplementation() throws PeerError, PeerException {
    
    // The connection is initiated once and reused. This check is not synchronized, so concurrent
    // first calls may each initiate a connection.
    if (peerImpl == null) {
      ConnectionInitiator ci = new ConnectionInitiator(
        LocalPeer.getLocalPeer().getServices());
      PeerIdentityService.Value hostValue = pidService.getValue(PeerIdentityService.PID_NAME_HOST);
      String host = hostValue == null ? null : hostValue.getTextValue();
      if (host == null) {
        throw new PeerException("Host/Port for remote peer not set.");
      }
      // A non-numeric port would throw NumberFormatException here, but the constructor that takes
      // a port has already rejected that case.
      int port = Integer.parseInt(pidService.getValue(
          PeerIdentityService.PID_NAME_PORT).getTextValue());
      
      try {
        peerImpl = ci.initiate(host, port);
      } catch (UnknownHostException uhe) {
        throw new PeerException("Unable to connect to remote peer: " + 
          uhe.getMessage() + pidService.getValue(
            PeerIdentityService.PID_NAME_HOST).getTextValue() + 
          " Port: " + port, uhe);
      }
    }

    return peerImpl;
  }
  
  /**
   * Logs the given message.
   * @param message
   */
  private static void log(final String message) {
    LogUtil.getLogUtil().log(message);
  }
  
}

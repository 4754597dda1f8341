package com.sun.kvem.midp.io.j2se.wma.client;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.midp.io.j2se.wma.Message;
import com.sun.midp.io.j2me.sms.DatagramRecord;
import com.sun.kvem.midp.io.j2se.wma.server.WMAServer;
import com.sun.kvem.util.ToolkitResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * API library for clients wishing to communicate with the WMA
 * SMS bridge.
 */
public class WMAClient {
    private static Debug debug;

    static {
        try {
            // populate System.getProperties() from runtime.properties
            String fileName = ToolkitDirs.LIB + "runtime.properties";
            Debug.mergeSystemProperties(new File(fileName));
        } catch (IOException e) {
            // no runtime.properties, do nothing
        }
        debug = Debug.create(WMAClient.class);
    }

    public static final int CONNECT_TIMEOUT_MS = 1000;


    public static final int CONNECTION_ATTEMPTS = 5;

    private static final int BUFFER_SIZE = 1500;

    public static final int[] SMS_RESTRICTED_PORTS = {
    };

    /**
     * The address for the local WMA server.
     */
    private static final InetAddress wmaServerHost =
        initializeLocalHost();

    private static final int SERVER_IS_DEAD = 0;
    private static final int SERVER_IS_ALIVE = 1;
    private static final int SERVER_ALREADY_LAUNCHING = 2;

    private static File fileLock = null;

    private static InetAddress initializeLocalHost() {
        InetAddress host = null;

        try {
            host = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            System.err.println("WMAClient: localhost has no IP address: " + e);
        }

        return host;
    }

    /**
     * Attempt to ping WMA Server.
     * @throws IOException if anything goes wrong (network problems, wrong program responded)
     */
    public static void pingServer() throws IOException {
        debug.println(3, "Pinging Server...");

        int[] serverInfo = getServerStatusFileValues();

        Socket pingSocket = new Socket(wmaServerHost,
            serverInfo[0]);
        BufferedReader input = new BufferedReader(new InputStreamReader(
            pingSocket.getInputStream()));
        OutputStream output = pingSocket.getOutputStream();

        debug.println(4, "Sending ping now.");
        output.write("PingWMAServer\n".getBytes());
        String reply = input.readLine();
        input.close();
        output.close();
        pingSocket.close();

        debug.println(4, "Got response: \"" + reply + '\"');

        if (!"pong".equals(reply)) {
            throw new IOException("Not a WMA Server.");
        }
    }

    private static int[] getServerStatusFileValues()
        throws IOException {

        debug.println(2, "Reading server ports from status file...");

        int[] values;
        BufferedReader statReader =
                new BufferedReader(new FileReader(WMAServer.STAT_FILE_NAME));

        String buffer = statReader.readLine();

        statReader.close();

        int colon = buffer.indexOf(':');

        String controlPort = buffer.substring(0, colon);
        String trafficPort = buffer.substring(colon + 1);

        values = new int[] {
            Integer.parseInt(controlPort), Integer.parseInt(trafficPort)
        };

        return values;
    }

    private static void releaseInterprocessLock() {
        debug.println(3, "Cleaning up interprocess lock...");
        fileLock.delete();
        fileLock = null;
    }

    /**
     * Determines server status by taking the interprocess lock file,
     * checking for the server status file and then attempting to ping
     * the server.
     */
    private static int getServerStatus() {
        int status;
        boolean gotLock = false;

        try {
            String lockName = WMAServer.STAT_FILE_NAME + ".lock";
            fileLock = new File(lockName);
            gotLock = fileLock.createNewFile();
        } catch (IOException ioe) {
            debug.exception(1, ioe);
        }
        if (gotLock) {
            fileLock.deleteOnExit();
            debug.println(3, "Successfully created lockfile.");
            File stat_file = new File(WMAServer.STAT_FILE_NAME);
            if (stat_file.canRead()) {
                try {
                    pingServer();
                    releaseInterprocessLock();
                    status = SERVER_IS_ALIVE;
                } catch (IOException ioe) {
                    //lock is released in ensureServerIsPresent
                    status = SERVER_IS_DEAD;
                }
            } else {
                status = SERVER_IS_DEAD;
            }
        } else {
            //The lock is held elsewhere, so the server is assumed to be starting.
            status = SERVER_ALREADY_LAUNCHING;
        }
        debug.println(2, "Server status is " + status);
        return status;
    }

    /**
     * Assumes that the SMS server will be on the localhost.
     * @return true if this function was responsible for launching the server, false otherwise.
     */
    public static boolean ensureServerIsPresent() {
        int serverStatus = getServerStatus();
        boolean returnValue = false;

        if ( serverStatus == SERVER_IS_ALIVE) {
            //success
            return returnValue;
        }

        File checkFile = new File(WMAServer.STAT_FILE_NAME);

        if (serverStatus == SERVER_IS_DEAD) {
            debug.println(2, "Launching the server...");

            try {
                WMAServer.launch(true);
                returnValue = true;
            } catch (Exception e) {
                debug.exception(1, e);
                System.err.println(ToolkitResources.
                                   getString("WMA_INIT_FAILED"));
            }
            boolean success = false;
            for (int timeout = 0; timeout < 5000;
                     timeout += 100) {
                try {
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException ie) {
                }

                if (checkFile.exists()) {
                    success = true;
                    break;
                }
            }

            //Short extra delay once the status file has appeared.
            if (success) {
                try {
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException ie) {
                }
            } else {
                System.err.println(ToolkitResources.
                                   getString("WMA_INIT_FAILED"));
            }

            releaseInterprocessLock();
            
            return returnValue;
        } else if (serverStatus == SERVER_ALREADY_LAUNCHING) {
            //Another caller holds the lock; wait until its server is up.
            try {
                pingServer();
            } catch (IOException ioe) {
                debug.exception(4, ioe);
                //ok, we'll wait
                debug.println(2, "Waiting for WMA message routing server to activate...");
                for (int timeout = 0; timeout < 5000;
                         timeout += 100) {
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException ie) {
                    }

                    if (checkFile.exists()) {
                        return returnValue;
                    }

                }
            }

            return returnValue;
        }

        return returnValue;
    }

    public static final int SEND_ONLY = 1;
    public static final int RECEIVE_ONLY = 2;
    public static final int SEND_AND_RECEIVE = 3;

    private static final int CONSOLE_CLIENT = 4;

    private String phoneNumber;
    private int clientType;

    // Control socket and communication streams
    private int controlPort;
    private Socket connection;
    private BufferedReader input;
    private OutputStream output;

    // Datagram sockets
    private int clientTrafficPort;
    private int serverTrafficPort;
    private DatagramSocket trafficSocket;

    private Thread receiver;
    private Vector queue;
    private MessageListener listener;

    private boolean weLaunchedServer;

    /**
     * @param phoneNumber The phone number to use. null means use the default.
     * @param clientType Any of the three values: SEND_ONLY, RECEIVE_ONLY, SEND_AND_RECEIVE.
     */
    public WMAClient(String phoneNumber, int clientType) {
        this.phoneNumber = phoneNumber;
        this.clientType = clientType;

        controlPort = 0;
        connection = null;
        input = null;
        output = null;

        clientTrafficPort = 0;
        serverTrafficPort = 0;
        trafficSocket = null;

        receiver = null;
        listener = null;
        weLaunchedServer = false;

        if ((phoneNumber != null && phoneNumber.equals(WMAClient.
                GATEWAY_PHONE_NUMBER) &&
             (clientType == SEND_ONLY ||
                            clientType == CONSOLE_CLIENT))) {
            throw new IllegalArgumentException("Gateway must " +
                    "be a receive-only or a send-and-receive client");
        }
    }

    /**
     * @return The phone number for this client.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return The client type for this client.
     */
    public int getClientType() {
        return clientType;
    }

    /**
     * @return The port at which this client is connected to the control stream.
     */
    public int getControlPort() {
        return controlPort;
    }

    /**
     * @return The port through which the client sends and/or receives messages.
     */
    public int getClientTrafficPort() {
        return clientTrafficPort;
    }

    /**
     * @return The port through which the server receives and/or sends messages for this client.
     */
    public int getServerTrafficPort() {
        return serverTrafficPort;
    }

    /**
     * Sets a listener which will be called by a separate thread when a new
     * incoming message arrives.
     */
    public void setMessageListener(MessageListener l) {
        listener = l;

        if (listener != null && connection != null) {
            setupTrafficSocket();
            setupReceiver();
        }

    }

    /** 
     * @return The registered messag listener (or null) 
     */
    public MessageListener getMessageListener() {
        return listener;
    }

    /**
     * Sets up a datagram connection to the same machine as the WMA server. Local servers only!
     * @throws IOException if any problem occurs with socket connections
     * @throws PhoneNumberNotAvailableException if a phone number is in use or if the WMA server lacks identity.
     */
    public void connect()
        throws IOException, PhoneNumberNotAvailableException {
        try {
            weLaunchedServer = ensureServerIsPresent();

            int[] serverInfo = getServerStatusFileValues();
            controlPort = serverInfo[0];
            serverTrafficPort = serverInfo[1];

            debug.println(1, "Attempting to connect to WMA Server...");
            connection = new Socket(wmaServerHost, controlPort);

            input = new BufferedReader(new InputStreamReader(
                connection.getInputStream()));
            output = connection.getOutputStream();

            negotiateConnection();

            if (listener != null) {
                setupTrafficSocket();
                setupReceiver();
            }
        } catch (IOException e) {
            debug.println(2, "ensuring lock file is gone in process of exception handling.");
            String lockName = WMAServer.STAT_FILE_NAME + ".lock";
            File fileLock = new File(lockName);
            fileLock.delete();

            throw e;
        }

    }

    private void negotiateConnection()
        throws IOException, PhoneNumberNotAvailableException {
        // Everything must be sent as Strings, terminated with newline

        // Negotiate client type
        negotiateClientType();
        // Negotiate phone number
        negotiatePhoneNumber();
        // Negotiate ports (send only for send-only client)
        negotiatePorts();
    }

    private void negotiateClientType() throws IOException {
        debug.println(3, "Sending client type: " + clientType);
        output.write(String.valueOf(clientType).getBytes());
        output.write("\n".getBytes());

        // Make sure the server can handle this client type
        String okCT = input.readLine();
        debug.println(3,
            "Got response of client type request: " + okCT);
        if (!okCT.equals("")) {
            throw new UnsupportedOperationException(
                "Switch does not support the client type " +
                clientType);
        }
    }

    private void negotiatePhoneNumber()
        throws IOException,
        PhoneNumberNotAvailableException {
        // Set up the phone number.  If the user did not specify a number, let the toolkit choose it.
        if (phoneNumber == null) {
            phoneNumber = "unspecified";
        } else if (phoneNumber.charAt(0) != '+') {
            phoneNumber = "+" + phoneNumber;
        }
        debug.println(3, "Sending phone number: " + phoneNumber);
        output.write(phoneNumber.getBytes());
        output.write("\n".getBytes());

        // Wait for a response saying whether the number was OK
        debug.println(3, "Reading phone number response...");
        String okPN = input.readLine();
        debug.println(3, "Response: " + okPN);
        if (okPN.substring(0, 2).equals("")) {
            // Phone number wasn't available
            throw new PhoneNumberNotAvailableException(phoneNumber,
                okPN.substring(3));
        } else {
            if (!okPN.equals("")) { // Otherwise take the phone number the server answered with.
                phoneNumber = okPN;
            }
        }
    }

    private void negotiatePorts() throws IOException {
        if (clientType != SEND_ONLY) {
            DatagramSocket sock = new DatagramSocket();
            clientTrafficPort = sock.getLocalPort();
            sock.close();
        }
        // Send the port at which we will listen
        // NB: send-only clients will send a 0
        debug.println(3,
            "Sending our listen port: " + clientTrafficPort);
        output.write(String.valueOf(clientTrafficPort).getBytes());
        output.write("\n".getBytes());
    }

    boolean getWeLaunchedServer() {
        return weLaunchedServer;
    }

    private synchronized void setupTrafficSocket() {
        if (trafficSocket == null) {
            debug.println(3,
                "Opening Datagram traffic socket on port: " +
                clientTrafficPort);
            try {
                trafficSocket = new DatagramSocket(clientTrafficPort);
            } catch (IOException e) {
                debug.exception(3, e);
                throw new RuntimeException("Could not open " +
                    "datagram connection on port " +
                    clientTrafficPort);
            }
        }
    }

    private synchronized void setupReceiver() {
        if (receiver == null) {
            receiver = new Thread(new DatagramReader(this));
            receiver.start();
        }
    }

    /**
     * A way for polling clients to inquire how many message segments will be used for a given message.
     *
     */
    public int numberOfSegments(Message msg) {
        byte data[] = msg.getData();
        String toAddr = msg.getToAddress();

        boolean isText = msg.isText();
        String encoding = msg.getTextEncoding();
        boolean needsUDH = isText && encoding.equals("");
        boolean hasNumberInAddress = toAddr.indexOf(":", toAddr.indexOf(":")+1) != -1;
        int headerGarbage = 0;

        if (hasNumberInAddress) {
            if (needsUDH) {
                headerGarbage = 7;
            } else {
                headerGarbage = 6;
            }
        }

        int msgOverhead = isText ? 8 : 7;
        int maxLength = (needsUDH ? 160 : 140) -
            headerGarbage;
        int result;

        if (data.length < maxLength) {
            result = 1;
        } else {
            maxLength -= msgOverhead;

            result =  (data.length + maxLength - 1) / (maxLength);
        }

        return result;
    }

    /**
     * Sends a message.
     * This will fail if the client was created as a receive-only client.
     */
    public void send(Message msg) throws IOException {
        if (clientType == WMAClient.RECEIVE_ONLY) {
            throw new IllegalStateException(
                "Receive-only client cannot send messages.");
        }

        validityCheck(msg);

        setupTrafficSocket();

        debug.println(3, "WMAClient sending: " + msg.toString());
        byte data[] = msg.getData();
        String toAddr = msg.getToAddress();

        boolean isSMS = msg.isSMS();
        boolean isText = msg.isText();
        String encoding = msg.getTextEncoding();
        boolean needsUDH = isText && encoding.equals("");

        long timestamp = msg.getSendTime();
        if (timestamp == 0 && isSMS) {
            timestamp = System.currentTimeMillis();
            msg.setSendTime(timestamp);
        }

        boolean hasNumberInAddress = toAddr.indexOf(":", toAddr.indexOf(":")+1) != -1;
        int headerGarbage = 0;

        if (hasNumberInAddress) {
            if (needsUDH) {
                headerGarbage = 7;
            } else {
                headerGarbage = 6;
            }
        }

        int msgOverhead = isText ? 8 : 7;
        int maxLength = (needsUDH ? 160 : 140) -
            headerGarbage;
        int N;

        if (data.length < maxLength) {
            N = 1;
        } else {
            maxLength -= msgOverhead;

            N = (data.length + maxLength - 1) / (maxLength);
        }

        if (N > 1) {
            if (msg.getFragmentNum() != -1) { // Already fragmented
                throw new IllegalArgumentException(
                    "Message fragment is too big");
            }
        }
        if (data.length > 255 * maxLength) {
            throw new IllegalArgumentException(
                "Message requires more than 255 fragments");
        }

        // The String representation MUST include ALL the information we need to send (to, text/binary, data, extended headers)
        if (N == 1) {
            byte[] sms = msg.getRawData();
            DatagramPacket packet = new DatagramPacket(sms, sms.length,
                wmaServerHost, serverTrafficPort);
            trafficSocket.send(packet);
            return;
        }

        int size = data.length;
        int offset = 0;
        String ct = isText ? "text" : "binary";

        Long l = new Long(timestamp);
        String ts = l.toString(); // Same timestamp on all segments
        l = new Long(data.length); // total size.
        String totalSize = l.toString();
        l = new Long(N);
        String segs = l.toString();

        for (int i = 0; i < N; i++) {
            DatagramRecord segxmt = new DatagramRecord();

            segxmt.setHeader("Date", ts);
            segxmt.setHeader("SenderAddress", msg.getFromAddress());

            if (isText) {
                segxmt.setHeader("Text-Encoding", encoding);
            }
            if (isSMS) {
                segxmt.setHeader("Address", toAddr);
            } else {
                segxmt.setHeader("CBSAddress", toAddr);
            }
            segxmt.setHeader("Content-Type", ct);
            segxmt.setHeader("Content-Length", totalSize);
            segxmt.setHeader("Segments", segs);

            int realSize = i < N - 1 ? maxLength : size - offset;

            // Add the fragment number to the header of each segment
            l = new Long(i);
            segxmt.setHeader("Fragment", l.toString());
            l = new Long(realSize);
            segxmt.setHeader("Fragment-Size", l.toString());
            l = new Long(offset);
            segxmt.setHeader("Fragment-Offset", l.toString());

            byte[] datagramData = new byte[realSize];

            System.arraycopy(data, offset, datagramData, 0, realSize);
            segxmt.setData(datagramData);
            byte[] sms = segxmt.getFormattedData();
            DatagramPacket packet = new DatagramPacket(sms, sms.length,
                wmaServerHost, serverTrafficPort);
            trafficSocket.send(packet);

            offset +=  maxLength;
        }
    }

    /**
     * Check message for validity so that common errors are caught early on client side.
     */
    private void validityCheck(Message msg) {
        String addr = msg.getToAddress();
        boolean isSMSMessage = addr != null && addr.startsWith("sms://");
        boolean noAgreement = addr != null && addr.length() != 0 && (isSMSMessage || addr.startsWith(""));

        if (!noAgreement) {
            throw new IllegalArgumentException(
                "Invalid address: does not begin with sms:// or cbs://");
        }
        int portSeparator = addr.lastIndexOf(':');
        if (portSeparator != -1) {
            // parse the phone number and port into tokens.
            String phoneNumber = null;
            int port = -1;

            if (portSeparator != 3) {
                phoneNumber = addr.substring(6, portSeparator);
            } else {
                phoneNumber = addr.substring(6);
            }

            if (isSMSMessage) {
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    throw new IllegalArgumentException(
                        "Invalid send address");
                }

                // Check phoneNumber OK
                if (phoneNumber != null) {
                    int offset = 0;

                    if (phoneNumber.length() > 0) {
                        if (phoneNumber.charAt(0) == '+') {
                            offset = 1;
                        }
                        for (int i = offset; i < phoneNumber.length();
                                 i++) {
                            char digit = phoneNumber.charAt(i);

                            if (digit < '0' || digit > '9') {
                                throw new IllegalArgumentException(
                                    "Host format: contains non-numbers in address");
                            }
                        }
                    }
                }
            } else {
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    throw new IllegalArgumentException(
                        "CBS message should not have a phone number in the address");
                }
            }

            if (portSeparator != 3) {
                try {
                    String portSection = addr.substring(portSeparator + 1);

                    port = Integer.parseInt(portSection);
                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException(
                        "Port format: port is not an int");
                }
                if (port > 65535) {
                    throw new IllegalArgumentException(
                        "Port is above maximum range of 65535");
                }
            }

            if (isSMSMessage) {

                for (int i = 0; i < SMS_RESTRICTED_PORTS.length; ++i) {
                    if (port == SMS_RESTRICTED_PORTS[i]) {
                        throw new SecurityException("SMS port not allowed");
                    }
                }
            } else {

                if (msg.getSendTime() != 0) {
                    throw new IllegalArgumentException(
                        "CBS message should not have a timestamp.");
                }
            }
        }

    }

    /**
     * Receives one fragment of an instant message via the datagram traffic socket.
     * @throws IOException if a communication error occurs, esp. if the connection was closed while waiting
     * @throws IllegalStateException if the client was created as a send-only client.
     */
    public Message receiveOneFragment() throws IOException {

        if (clientType == WMAClient.SEND_ONLY) {
            throw new IllegalStateException(
                "Send-only client cannot receive messages.");
        }

        setupTrafficSocket();
        setupReceiver();

        DatagramPacket p = null;

        synchronized (queue) {
            while (queue.size() == 0) {
                try {
                    queue.wait();
                    if (connection == null) {
                        throw new InterruptedIOException(
                            "connection closed");
                    }

                } catch (InterruptedException ie) {
                }
            }

            p = (DatagramPacket) queue.elementAt(0);
            queue.removeElementAt(0);
        }

        DatagramRecord dgr = new DatagramRecord();

        dgr.parseData(p.getData(), p.getLength());

        debug.println(3,
            "WMAClient received SMS: " + dgr.toString());

        return new Message(dgr);
    }

    /**
     * Receives an instant message via the datagram traffic socket.
     * @throws IOException if a communication error occurs, esp. if the connection was closed while waiting
     * @throws IllegalStateException if the client was created as a send-only client.
     */
    public Message receive() throws IOException {
        Message m = null;
        Message firstSegment = null;

        while (true) {
            m = receiveOneFragment();
            if (!m.isFragmented()) {
                return m;
            }

            if (m.addPreviousFragment(firstSegment)) return m;

            firstSegment = m;
        }

    }

    /**
     * A utility for clients to get a list of all registered clients that can receive messages.
     */
    public String[] getKnownReceivers() throws IOException {
        output.write("GETLISTENERS\n".getBytes());
        // First a string count.  Next, the strings follow, one per line.
        String count = input.readLine();
        int readResult = Integer.parseInt(count);

        if (readResult < 1) {
            return new String[0];
        }

        String[] results = new String[readResult];

        for (int i = 0; i < results.length; i++) {
            results[i] = input.readLine();
        }

        return results;
    }

    /**
     * Unregisters a client from the WMA Server.
     */
    public void unregisterFromServer() throws IOException {
        if (trafficSocket != null) {
            trafficSocket.close();
            trafficSocket = null;
        }
        if (connection != null) {
            input.close();
            output.close();
            connection.close();
            connection = null;
        }
        if (queue != null) {
            // wake a receiver waiting on the queue, so it sees the closed connection
            synchronized (queue) {
                queue.notifyAll();
            }
        }
    }

    public static final String GATEWAY_PHONE_NUMBER = ".Default Gateway.";

    // Accessors for DatagramReader
    static Vector setQueue(WMAClient client, Vector queue) {
        client.queue = queue;
        return queue;
    }

    static int clientTrafficPortOf(WMAClient client) {
        return client.clientTrafficPort;
    }

    static Debug getDebug() {
        return debug;
    }

    static DatagramSocket trafficSocketOf(WMAClient client) {
        return client.trafficSocket;
    }

    static Vector queueOf(WMAClient client) {
        return client.queue;
    }

    static MessageListener listenerOf(WMAClient client) {
        return client.listener;
    }

    /**
     * This is how WMA client apps get incoming instant messages.
     */
    public static interface MessageListener
    {

        /**
         * Called when an incoming instant message has arrived, so that the client can call receive().
         *
         * @param wmaclient The WMAClient that received an incoming instant message.
         */
        public abstract void onMessage(WMAClient wmaclient);
    }

    /**
     * Empty message listener for clients to extend.
     */
    public static class MessageListenerAdapter
        implements MessageListener
    {

        /**
         * Read by WMAClient.DatagramReader when it is created and started.
         */
        public static boolean enabled;

        public void onMessage(WMAClient w)
        {
        }
    }

    static class DatagramReader
      implements Runnable 
    {

        private final WMAClient client;

        DatagramReader(WMAClient client)
        {
            boolean flag = MessageListenerAdapter.enabled;
            this.client = client;
            WMAClient.setQueue(client, new Vector(256));
            // the adapter flag also bumps the shared packet counter
            if (flag)
            {
                HciPacketCounter.count++;
            }
        }

        public void run()
        {
            WMAClient.getDebug().println(3, decodeString("") + WMAClient.clientTrafficPortOf(client));

            // with the adapter flag set, the first pass skips the socket check
            boolean skipSocketCheck = MessageListenerAdapter.enabled;
            while (skipSocketCheck || WMAClient.trafficSocketOf(client) != null)
            {
                skipSocketCheck = false;
                try
                {
                    byte[] buffer = new byte[1500];
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    try
                    {
                        WMAClient.trafficSocketOf(client).receive(request);
                    }
                    catch(SocketException _ex)
                    {
                        return;
                    }
                    synchronized(WMAClient.queueOf(client))
                    {
                        WMAClient.queueOf(client).addElement(request);
                        WMAClient.queueOf(client).notify();
                    }
                    if(WMAClient.listenerOf(client) != null)
                    {
                    	DatagramRecord dgr = new DatagramRecord();
                    
                        dgr.parseData(request.getData(), request.getLength());
                    
                        String header = dgr.getHeader(decodeString(""));
                        if(header != null && (header.equals("") || header.equals("")))
                        	new Thread(new ListenerNotifier(this)).start();
                    }
                }
                catch(InterruptedIOException _ex)
                {
                    break;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            WMAClient.getDebug().println(3, decodeString("") + WMAClient.clientTrafficPortOf(client));
        }

        static WMAClient clientOf(DatagramReader reader)
        {
            return reader.client;
        }

        private static String decodeString(String message)
        {
            char[] parts = message.toCharArray();
            int length = parts.length;
            int index = 0;
            // an empty (hidden) string stays empty
            while (index < length)
            {
                int key;
                switch (index % 5)
                {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 105;
                        break;
                }
                parts[index] = (char) (parts[index] ^ key);
                index++;
            }
            return new String(parts);
        }

    }

    /**
     * Hands a received message over to the client's listener on its own thread.
     */
    static class ListenerNotifier implements Runnable {

        private final DatagramReader reader;

        ListenerNotifier(DatagramReader reader) {
            this.reader = reader;
        }

        public void run() {
            WMAClient client = DatagramReader.clientOf(reader);
            MessageListener l = listenerOf(client);
            if (l != null) {
                l.onMessage(client);
            }
        }
    }
}

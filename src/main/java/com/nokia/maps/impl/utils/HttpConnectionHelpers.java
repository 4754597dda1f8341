package com.nokia.maps.impl.utils;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.ConnectionMonitor;
import com.nokia.maps.core.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Connection monitor/helpers for network statistics.
 *
 */
public final class HttpConnectionHelpers {

    // Approximate per header overhead
    private static final int PER_HEADER_OVERHEAD = 5;

    // Obvious strings.
    private static final String HTTP_PREFIX    = "http://";

    private static final String USER_AGENT     = "User-Agent";
    private static final String MIME_ACCEPT    = "Accept";

    private static final String CONTENT_LENGTH = "Content-Length";

    // Read from the application's additional data and used only if present.
    private static final String X_ONLINE_HOST  = "X-Online-Host";

    private static final String CACHE_CONTROL  = "Cache-Control";
    /**
     * Allows responses to be cached for one day, 86400 seconds.
     */
    private static final String CACHE_MAX_AGE  = "max-age=86400";
    private static final String CONN_CONTROL   = "Connection";
    private static final String CONN_KEEP_ALIVE= "keep-alive";

    // Statistics meta data headers
    private static final String X_NLP_SID = "X-NLP-SID";
    private static final String X_NLP_CL  = "X-NLP-CL";

    // Wait five seconds per open connection if unused
    private static final long   LAST_CONN_TIMEOUT = 5 * 1000;

    /**
     * Private constructor of singleton.
     */
    private HttpConnectionHelpers() {

        // The queue doubles as the lock and wait object shared by the closer thread, the counters
        // and the timestamp updates.
        m_closeQueue = new Vector();
        // MIN_VALUE means no close has happened yet, so the first close is treated as timed out.
        m_timeStamp = Long.MIN_VALUE;

        // Background thread that closes queued connections.
        Thread thread = new Thread() {
            public void run() {
                setPriority(MIN_PRIORITY);

                while (true) {

                    synchronized (m_closeQueue) {
                        // While a connection is active the timestamp is MAX_VALUE, and the
                        // subtraction overflows. Math.max keeps the wait at 5 seconds or more in
                        // that case.
                        long delay = Math.max(LAST_CONN_TIMEOUT, LAST_CONN_TIMEOUT + System.currentTimeMillis() - m_timeStamp);
                        // A single queued connection is held open for the timeout so that it can
                        // be reused. With two or more, the thread does not wait and closes at
                        // once.
                        if (1 == m_closeQueue.size()) {
                            WaitHelpers.wait(m_closeQueue, delay);
                        } else if (m_closeQueue.isEmpty()) {
                            WaitHelpers.wait(m_closeQueue);
                        }
                    }

                    // Runs outside the lock, so closing a connection does not block threads that
                    // are queueing new ones.
                    doClose();
                }
            }
        };
        thread.start();
    }

    /*
     * Notifies the listener that the network is about to be used again.
     */
    private void doNetworkUpCheck() {
        // Fires only when nothing is queued, no connection is active and the timestamp is not
        // MAX_VALUE, so onPreconnect marks the network coming back after idle.
        if (m_closeQueue.isEmpty() && Long.MAX_VALUE != m_timeStamp &&
            0 == m_activeConnectionCount && null != ConnectionMonitor.getInstance().getListener()) {
            ConnectionMonitor.getInstance().getListener().onPreconnect();
        }
    }

    /*
     * Queue of connections waiting to be closed.
     */
    final Vector m_closeQueue;

    /**
     * Returns a helper instance.
     *
     */
    public static HttpConnectionHelpers getInstance() {
        // Lazy creation is not synchronized; concurrent first calls could create two instances,
        // each with its own closer thread.
        if (null == m_instance) {
            m_instance = new HttpConnectionHelpers();
        }
        return m_instance;
    }

    /**
     * Timestamp.
     */
    long m_timeStamp;

    /**
     * Close the connection. Private to the class.
     *
     */
    void doClose() {
        // Keep the last connection open until the timeout has passed
        int recursions = (System.currentTimeMillis() - m_timeStamp >= LAST_CONN_TIMEOUT) ? 0 : 1;

        // With recursions at 1 the last queued connection is left open. With 0, the queue is
        // drained completely.
        boolean triedClose;

        do {
            triedClose = false;

            HttpConnection conn = null;
            synchronized (m_closeQueue) {
                // Removes from the front, so connections close in the order they were queued.
                if (recursions < m_closeQueue.size()) {
                    conn = (HttpConnection) m_closeQueue.elementAt(0);
                    m_closeQueue.removeElementAt(0);
                }
            }

            if (null != conn) {
                // The count drops before the close, even if the close then fails.
                decrement();
                CloseHelpers.closeIgnoreErrors(conn);
                triedClose = true;
            }
        } while (triedClose);

        // Timed out with no active connections left: report disconnect.
        if (0 == recursions && 0 == m_activeConnectionCount && null != ConnectionMonitor.getInstance().getListener()) {
            ConnectionMonitor.getInstance().getListener().onDisconnect();
        }
    }

    /*
     * Enqueue the connection close.
     */
    private void enqueClose(HttpConnection conn) {
        if (null != conn) {

            // Set outside the lock, before queueing, so the closer thread measures the timeout
            // from this moment.
            m_timeStamp =  System.currentTimeMillis();

            // Queue, then notify the closing thread.
            synchronized (m_closeQueue) {
                m_closeQueue.addElement(conn);

                // Wakes the closer thread so it can recompute its wait for the new queue size.
                m_closeQueue.notifyAll();
            }
        }
    }

    /**
     * Helper function to decrement the active connection counter.
     */
    private void decrement() {
        synchronized(m_closeQueue) {
            --m_activeConnectionCount;
            m_closeQueue.notifyAll();
        }
    }

    /**
     * Helper function to increment the active connection counter.
     */
    private void increment() {
        synchronized(m_closeQueue) {
            ++m_activeConnectionCount;
            // MAX_VALUE marks connections in use, which blocks both the timeout close and the
            // preconnect notice.
            m_timeStamp = Long.MAX_VALUE;
        }
    }

    /**
     * Public interface to close a connection.
     *
     *
     * Must be called by download threads etc.
     */
    public static void httpConnectionCloser(HttpConnection conn) {
        getInstance().enqueClose(conn);
    }

    /**
     * Create a connection.
     *
     * @param url the url to access
     * @param accept mime
     * @param additionalHeaders additional headers from the client.
     */
    public static HttpConnection createConnection(String url, String accept, Hashtable additionalHeaders) throws java.io.IOException {

        // Network coming up.
        getInstance().doNetworkUpCheck();

        final String oviMapProvider = ApplicationContext.getInstance().getAdditionalData(X_ONLINE_HOST);

        String temp = null;
        StringBuffer urlBuffer = new StringBuffer(url);
        if (null != oviMapProvider) {
            // Route through the configured host, keeping the original host for the header
            String path = url.substring(url.indexOf('/', HTTP_PREFIX.length()));
            // temp holds the original host, later sent in the X-Online-Host header.
            temp = url.substring(HTTP_PREFIX.length(), url.indexOf('/', HTTP_PREFIX.length()));
            urlBuffer = new StringBuffer();
            urlBuffer.append(HTTP_PREFIX);
            urlBuffer.append(oviMapProvider);
            urlBuffer.append(path);
            Log.log(18, "cmProxy set", oviMapProvider, temp);
        }

        // Always GET, open
        HttpConnection conn = (HttpConnection) Connector.open(urlBuffer.toString());
        conn.setRequestMethod(HttpConnection.GET);

        // Approximate request size.
        int headerSize = PER_HEADER_OVERHEAD + (urlBuffer.length());

        String userAgent = ApplicationContext.getInstance().getAdditionalData(USER_AGENT);
        if (null != userAgent && 0 < userAgent.length()) {
            conn.setRequestProperty(USER_AGENT, userAgent);
            headerSize += PER_HEADER_OVERHEAD + USER_AGENT.length() + userAgent.length();
        }

        // Accepted mime
        if (null != accept && 0 < accept.length()) {
            conn.setRequestProperty(MIME_ACCEPT, accept);

            headerSize += PER_HEADER_OVERHEAD + MIME_ACCEPT.length() + accept.length();
        }

        conn.setRequestProperty(CACHE_CONTROL, CACHE_MAX_AGE);
        headerSize += PER_HEADER_OVERHEAD + CACHE_CONTROL.length() + CACHE_MAX_AGE.length();

        conn.setRequestProperty(CONN_CONTROL, CONN_KEEP_ALIVE);
        headerSize += PER_HEADER_OVERHEAD + CONN_CONTROL.length() + CONN_KEEP_ALIVE.length();

        if (null != oviMapProvider) {
            conn.setRequestProperty(X_ONLINE_HOST, temp);
            headerSize += PER_HEADER_OVERHEAD + X_ONLINE_HOST.length() + temp.length();
        }

        conn.setRequestProperty(CONTENT_LENGTH, "0");
        // The 2 stands for the length of the value "0" plus one.
        headerSize += PER_HEADER_OVERHEAD + CONTENT_LENGTH.length() + 2;

        // Update statistics
        ConnectionMonitor.getInstance().notifySent(headerSize);

        //Must set these headers for statistics:
        conn.setRequestProperty(X_NLP_SID, ApplicationContext.getInstance().getSessionId());
        conn.setRequestProperty(X_NLP_CL, ApplicationContext.getVersionString());

        // Additional headers from client.
        if (null != additionalHeaders) {
            Enumeration keys = additionalHeaders.keys();
            while (keys.hasMoreElements()) {
                try {
                    String key = (String) keys.nextElement();
                    String value = (String) additionalHeaders.get(key);
                    if (null != value) {
                        // Null values are skipped silently. A non-String key or value raises
                        // ClassCastException, which is rethrown as IOException.
                        conn.setRequestProperty(key, value);
                    }
                } catch (Exception e) {
                    // setRequestProperty throws for invalid headers.
                    throw new IOException("Invalid http header\n"+e.getMessage());
                }
            }
        }

        Log.log(20, "createConnection ok:", urlBuffer.toString());

        // Increment active connection count, needed for closing
        // connections and statistics.
        getInstance().increment();

        return conn;
    }

    /**
     * Create connection of URL and no parameters
     * @param url
     * @param accept
     * @return the opened connection
     * @throws IOException
     */
    public static HttpConnection createConnection(String url, String accept) throws java.io.IOException{
        return createConnection(url, accept, null);
    }

    /**
     * Instance
     */
    private static HttpConnectionHelpers m_instance;

    /*
     * Number of active connections that hasn't been closed.
     */
    private int m_activeConnectionCount = 0;
}

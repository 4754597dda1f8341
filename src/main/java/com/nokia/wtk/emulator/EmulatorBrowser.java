package com.nokia.wtk.emulator;

import com.nokia.wtk.data.BrowserRequest;
import com.nokia.wtk.data.BrowserResponse;
import com.nokia.wtk.data.PushData;
import com.nokia.wtk.plugin.DeviceBrowserHistoryListener;
import com.nokia.wtk.plugin.DeviceContentListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Drives the native browser and relays history and content events to listeners. Response
 * transaction ids are rewritten so repeated responses of one transaction can be told apart.
 */
public class EmulatorBrowser extends RMIListener implements DeviceBrowser
{		

    /**
     * Each name must equal a native method below, because methodForName resolves only natives
     * declared on EmulatorBrowser.
     */
    private static final String BROWSER_LOAD    = "browserLoad";
    private static final String BROWSER_RELOAD  = "browserReload";
    private static final String BROWSER_BACK    = "browserBack";
    private static final String BROWSER_FORWARD = "browserForward";
    private static final String BROWSER_CANCEL  = "browserCancel";  
    /**
     * Once the id table exceeds 300 entries, it is cut to those within the last 10 transaction
     * numbers.
     */
    protected static final int TRANS_ID_TABLE_MAX_SIZE = 300;
    protected static final int TRANS_ID_TABLE_TRIMMED_SIZE = 10;

    protected HashMap methodMap;
    private BrowserContentDistributor browserContentDistributor;
    private BrowserHistoryDistributor browserHistoryDistributor;	
    protected Map transIdMap = null; 
    /**
     * Sequence number of the newest transaction. It restarts during trimming.
     */
    int transactionCount = 0;

    public EmulatorBrowser() throws RemoteException
    {
        super();
        setListener(this);
		
	browserHistoryDistributor = new BrowserHistoryDistributor();
	browserContentDistributor = new BrowserContentDistributor();
        transIdMap = Collections.synchronizedMap(new HashMap());

        // Map the native methods by name for reflective invocation
        Method methods[] = EmulatorBrowser.class.getDeclaredMethods();
        methodMap = new HashMap();
        for ( int i = 0; i < methods.length; i++){
            // registerHistoryListener and registerContentListener have public overloads. Keeping
            // only natives makes each name resolve to the no-argument native.
            if (Modifier.isNative(methods[i].getModifiers())){
                methodMap.put( methods[i].getName(), methods[i]);
            }
        }	
    }

    protected Method methodForName(String name){
        return (Method) methodMap.get(name);
    }

     /** Implements interface methods required by RMIListener to
     * invoke methods reflexively */
    protected void invokeMethod(Method m, Object target, Object args[]){
        try{
            m.invoke(target, args); 
        } catch (Exception e){
            System.err.println("Exception in invokeMethod: " + e);
        }
    }

    /*
     * History Data Handling
     */
    public void registerHistoryListener(DeviceBrowserHistoryListener listener) 
        throws RemoteException
    {                                    
        synchronized(browserHistoryDistributor) {
	    // The native listener is registered only for the first Java listener. The check and the
	    // add share one lock, so two callers cannot both register.
	    if (browserHistoryDistributor.numberOfListeners() == 0) {
		registerHistoryListener();
	    }
	    browserHistoryDistributor.addListener(listener);
        }
    }

    public void unregisterHistoryListener(DeviceBrowserHistoryListener listener)
        throws RemoteException
    {
        synchronized(browserHistoryDistributor) {
	    // Unregister natively only if this listener was actually removed and none remain. Removing
	    // an unknown listener leaves the native side alone.
	    if (browserHistoryDistributor.removeListener(listener) && 
		browserHistoryDistributor.numberOfListeners() == 0)
	    {
		unregisterHistoryListener();
	    }
        }
    }

    protected native void registerHistoryListener();
    protected native void unregisterHistoryListener();
	
    /**
     * Add a {@link DeviceContentListener} to monitor message traffic
     * through the browser.  The native content listener is registered
     * when the first listener is added.
     * @param listener the DeviceContentListener to notify of messages 
     * sent and received.
     */
    public void registerContentListener(DeviceContentListener listener)
        throws RemoteException
    {
        synchronized(browserContentDistributor) {
	    if (browserContentDistributor.numberOfListeners() == 0) {
		registerContentListener();
	    }
	    browserContentDistributor.addListener(listener);
        }
    }

    /**
     *  Remove a {@link DeviceContentListener}.  The native content
     * listener is unregistered when the last listener is removed.
     * @param listener the DeviceContentListener to stop notifing of messages
     * sent and received.
     */
    public void unregisterContentListener(DeviceContentListener listener)
        throws RemoteException
    {
        synchronized(browserContentDistributor) {
	    if (browserContentDistributor.removeListener(listener) && 
		browserContentDistributor.numberOfListeners() == 0)
	    {
		unregisterContentListener();
	    }
        }
    }

    protected native void registerContentListener();
    protected native void unregisterContentListener();

    protected native void browserLoad(String url, boolean directContent);
    protected native void browserReload();
    protected native void browserBack();
    protected native void browserForward();
    protected native void browserCancel();

    /**
     * Sends a WAP URL to the WAE service for processing.
     *
     * @param url  the url to send
     * @param newCache flag passed on to the native browser load
     */
    public void load(String url, boolean newCache)		
        throws RemoteException
    { 
        // Handed on by name to browserLoad, with newCache filling its directContent parameter. It
        // is boxed because the arguments travel as Object[].
        addCallback(BROWSER_LOAD, new Object[] {url, new Boolean(newCache)});
    }

    /**
     * Sends a back command to the WAE service for processing.
     */
    public void back()
        throws RemoteException
    { 
        addCallback(BROWSER_BACK,new Object[] {});
    }

    /**
     * Sends a forward command to the WAE service for processing.
     */
    public void forward()
        throws RemoteException
    {  
        addCallback(BROWSER_FORWARD,new Object[] {});

    }

    /**
     * Sends a reload command to the WAE service for processing.
     */
    public void reload()
        throws RemoteException
    {     
        addCallback(BROWSER_RELOAD,new Object[] {});
    }

    /**
     * Sends a cancel command to the WAE service for processing.
     */
    public void cancel()
        throws RemoteException
    { 
        addCallback(BROWSER_CANCEL,new Object[] {});
    }


    /** Notifies registered DeviceBrowserHistoryListeners of a
     * BrowserHistory event.  This method invokes a notification on
     * the registered callback in the ordered history_added */

    protected void historyPushed(String url){
        browserHistoryDistributor.historyPushed(url);
    }

    /**Notifies registered DeviceBrowserHistoryListeners of a
     * BrowserHistory event.  This method invokes a notification on
     * the registered callback in the ordered history_changed event method*/
    
    protected void historyRefreshed(String url){
        browserHistoryDistributor.historyRefreshed(url);
    }
    
    /** Notifies registered DeviceBrowserHistoryListeners of a
     * BrowserHistory event.  This method invokes a notification on
     * the registered callback in the ordered event method */
    protected void historyPopped(){
        browserHistoryDistributor.historyPopped();
    }

    /** Notifies registered DeviceBrowserHistoryListeners of a
     * BrowserHistory event.  This method invokes a notification on
     * the registered callback in the ordered event method */
    protected void historyBack(){
        browserHistoryDistributor.historyBack();
    }

    /** Notifies registered DeviceBrowserHistoryListeners of a
     * BrowserHistory event.  This method invokes a notification on
     * the registered callback in the ordered event method */
    protected void historyForward() {
        browserHistoryDistributor.historyForward();
    }    

    /** Notifies registered DeviceBrowserHistoryListeners of a
     * BrowserHistory event.  This method invokes a notification on
     * the registered callback in the ordered event method */
    protected void historyCleared(){
        browserHistoryDistributor.historyCleared();
    }

    /** Notifies registered DeviceBrowserHistoryListeners of a
     * BrowserHistory event.  This method invokes a notification on
     * the registered callback in the ordered event method */
    protected void historyTrimmed(){
        browserHistoryDistributor.historyTrimmed();
    }	

    /**
     * Notifies the registered content listeners that push data was
     * received by the device.
     *
     * @param push the received push data
     */
    protected void pushReceived(PushData push)
    {
        browserContentDistributor.pushReceived(push);
    }


    protected void browserRequestSent(BrowserRequest r){
        browserContentDistributor.browserRequestSent(r);
    }
    protected void browserResponseReceived(BrowserResponse r){
        // The id is narrowed to int for use as the table key. A value of -1 marks a response that
        // is passed on unchanged.
        Integer tid = new Integer((int)r.getTransactionId());

        // Do hashing of BrowserResponse only if transaction ID is
        // valid; 
        if (r.getTransactionId() != -1){
            // Counts responses within one transaction. The first response gets 0, and each later
            // response that carries headers gets one more.
            int internalID = 0; // Ids for each request/response
            boolean hasHeaders = (r.getHeaders()!=null && 
                                  r.getHeaders().length>0);
            synchronized(transIdMap){
                TransactionService ts;
                if (transIdMap.containsKey(tid) && 
                    transIdMap.get(tid) != null){
                    ts = (TransactionService) transIdMap.get(tid);
                    internalID = ts.getInternalId();
                    if (hasHeaders){
                        internalID++;
                        ts.setInternalId(internalID);
                    }
                } else{
                    // Each new transaction gets the next sequence number. Trimming relies on it to
                    // keep the most recent entries.
                    transactionCount++; // sequence number of this transaction
                    ts = new TransactionService(internalID, 
                                                transactionCount);
                    transIdMap.put(tid, ts);

                }
            }

            // The new id is the decimal digits of the transaction id followed by those of
            // internalID. For example, transaction 42 with internalID 3 gives 423.
            String id = String.valueOf(tid.intValue()) +
                String.valueOf(internalID); 
            Long transId = null;
            // Parsing fails only when the joined digits exceed the long range. The fallback then
            // uses the transaction id times ten.
            try{
                transId = new Long(id);
            } catch (NumberFormatException nfe){
                // should never get exception
                transId = new Long(tid.intValue()*10);
            }
            r.setTransactionId(transId);
        }
        browserContentDistributor.browserResponseReceived(r);

        // The size check runs after listeners were notified, so trimming never touches the id
        // already given to this response.
        if (transIdMap.size() > TRANS_ID_TABLE_MAX_SIZE){
            trimTransIdMap();
        }
            
    }

    /**
     * Per transaction id, holds the count of header-carrying follow-up responses and the sequence
     * number used to age entries out.
     */
    private class TransactionService{
        private int internalId = 0;
        private int transactionCount = 0;

        TransactionService(int id, int count) {
            internalId = id;
            transactionCount = count;
        }
        int getInternalId(){
            return internalId;
        }
        void setInternalId(int i){
            internalId = i;
        }
        int getTransactionCount(){
            return transactionCount;
        }		
    }

    /**A utility method to trim old transaction id values from the
     *transIdMap to reduce the memory overhead of keeping them
     *forever.*/
    protected void trimTransIdMap()
    {
	// Keeps entries whose sequence number is within TRANS_ID_TABLE_TRIMMED_SIZE of the latest and
	// renumbers them from 1. For example, with 301 transactions, entries numbered 291 to 301
	// survive as 1 to 11.
	int tc = transactionCount;
	transactionCount = 0;
	HashMap newmap = new HashMap();
	Integer id;
	TransactionService t;
	
	Set s = transIdMap.keySet();
	Iterator it;
	synchronized(transIdMap){
	    for (it = s.iterator(); it.hasNext();){
		id = (Integer) it.next();
		t = (TransactionService) transIdMap.get(id);
		
		if (t!= null && 
		    t.getTransactionCount() >= 
		    tc - TRANS_ID_TABLE_TRIMMED_SIZE)
		    {
			transactionCount++;
			newmap.put(id, new TransactionService(t.getInternalId(), 
							      transactionCount));
		    }
	    }
	    // The old map is emptied, and the field is replaced by a new synchronized map of the
	    // survivors.
	    transIdMap.clear();
	    transIdMap = Collections.synchronizedMap(newmap);
	}
    }
}

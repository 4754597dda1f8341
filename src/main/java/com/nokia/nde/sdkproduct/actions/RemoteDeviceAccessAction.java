/*
 * Command handler that opens the remote device access page in the workbench's external browser.
 * Failures only print a stack trace, and the handler returns null.
 */
package com.nokia.nde.sdkproduct.actions;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.WorkbenchBrowserSupport;

/**
 * Action to open Remote device access web site
 * 
 */
public class RemoteDeviceAccessAction extends AbstractHandler implements IHandler {

    /**
     * Opened exactly as written by execute. A malformed value makes new URL throw, which the catch
     * below turns into a printed stack trace.
     */
    private static final String REMOTE_DEVICE_ACCESS_URL = "http://www.developer.example/Devices/Remote_device_access/";

    @Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
    	try {
    		IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    		IWebBrowser externalBrowser;
			externalBrowser = instance.getExternalBrowser();
    		externalBrowser.openURL(new URL(REMOTE_DEVICE_ACCESS_URL));
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}

    	return null;
    }
}

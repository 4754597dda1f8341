/*
 * Command handler that opens the publishing site's login page in the workbench's external browser.
 * Any failure only prints a stack trace, and the handler returns null either way.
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
 * Action to open the publishing web site login page
 * 
 */
public class NokiaPublishAction extends AbstractHandler implements IHandler {

    private static final String NOKIA_PUBLISH_URL = "https://publish.store.example/login/";

    @Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
    	try {
    		IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    		IWebBrowser externalBrowser;
			externalBrowser = instance.getExternalBrowser();
    		externalBrowser.openURL(new URL(NOKIA_PUBLISH_URL));
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	return null;
    	
    }
}

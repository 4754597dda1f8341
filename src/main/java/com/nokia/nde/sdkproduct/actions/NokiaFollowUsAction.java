/*
 * Command handler for a drop-down menu of community pages. It reads one command parameter,
 * compares it case-insensitively against seven keywords, and opens the matching fixed address in
 * the workbench's external browser. Each branch gets the browser support singleton, asks it for
 * the external browser and opens one URL. Any failure only prints a stack trace. The handler keeps
 * no state between calls and always returns null.
 */
package com.nokia.nde.sdkproduct.actions;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.WorkbenchBrowserSupport;

/**
 * Action to open the web pages of the Follow us drop down menu
 * 
 */
public class NokiaFollowUsAction extends AbstractHandler {
	
	/**
	 * Id of the command parameter read in execute; its value picks which page opens.
	 */
	private static final String PARM_MSG = "z.ex.dropdown.msg";
	
	/**
	 * Fixed page addresses, one per keyword branch in execute. Each must be a well-formed absolute
	 * URL, or new URL throws and that branch only prints a stack trace.
	 */
	private static final String FACEBOOK_WEB_URL = "https://www.facebook.com/ExampleDevelopers/";
	private static final String TWITTER_WEB_URL = "http://twitter.com/#!/exampledeveloper/";
	private static final String GOOGLE_PLUS_WEB_URL = "https://plus.google.com/100000000000000000000?prsrc=3/";
	private static final String YOUTUBE_WEB_URL = "http://www.youtube.com/user/exampledevforum/";
	private static final String BLOG_RSS_WEB_URL = "http://www.developer.example/Community/Blogs/blog/developer-news/";	
	private static final String LINKEDIN_URL = "http://www.linkedin.com/groups/Develop-Example-100000/";
	private static final String NOKIA_DEV_URL = "http://www.developer.example/Community/Discussion/";

    /**
     * The constructor.
     */
    public NokiaFollowUsAction() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
    	// getParameter gives null when the event carries no such parameter. That case is tested
    	// first, so the equalsIgnoreCase calls below never run on null.
    	String msg = event.getParameter(PARM_MSG);
    	if (msg == null) {
    		System.out.println("No message");
    	} else if (msg.equalsIgnoreCase("facebook")) {
    		System.out.println("msg: " + msg);
    		try {
    			IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    			IWebBrowser externalBrowser;
    			externalBrowser = instance.getExternalBrowser();
    			externalBrowser.openURL(new URL(FACEBOOK_WEB_URL));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	} else if (msg.equalsIgnoreCase("twitter")) {
    		System.out.println("msg: " + msg);
    		try {
    			IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    			IWebBrowser externalBrowser;
    			externalBrowser = instance.getExternalBrowser();
    			externalBrowser.openURL(new URL(TWITTER_WEB_URL));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	} else if (msg.equalsIgnoreCase("google")) {
    		System.out.println("msg: " + msg);
    		try {
    			IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    			IWebBrowser externalBrowser;
    			externalBrowser = instance.getExternalBrowser();
    			externalBrowser.openURL(new URL(GOOGLE_PLUS_WEB_URL));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	} else if (msg.equalsIgnoreCase("youtube")) {
    		System.out.println("msg: " + msg);
    		try {
    			IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    			IWebBrowser externalBrowser;
    			externalBrowser = instance.getExternalBrowser();
    			externalBrowser.openURL(new URL(YOUTUBE_WEB_URL));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	} else if (msg.equalsIgnoreCase("blogrss")) {
    		System.out.println("msg: " + msg);
    		try {
    			IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    			IWebBrowser externalBrowser;
    			externalBrowser = instance.getExternalBrowser();
    			externalBrowser.openURL(new URL(BLOG_RSS_WEB_URL));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	} else if (msg.equalsIgnoreCase("linked")){
    		System.out.println("msg: " + msg);
    		try {
    			IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    			IWebBrowser externalBrowser;
    			externalBrowser = instance.getExternalBrowser();
    			externalBrowser.openURL(new URL(LINKEDIN_URL));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	}else if (msg.equalsIgnoreCase("nd")){
    		System.out.println("msg: " + msg);
    		try {
    			IWorkbenchBrowserSupport instance = WorkbenchBrowserSupport.getInstance();
    			IWebBrowser externalBrowser;
    			externalBrowser = instance.getExternalBrowser();
    			externalBrowser.openURL(new URL(NOKIA_DEV_URL));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
    	}
    	
        // null is returned whether or not a page opened, so the result never tells the caller
        // which branch ran.
        return null;
    }
    
}

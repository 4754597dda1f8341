package com.nokia.nde.templates.lwuit;

import com.nokia.nde.templates.lwuit.core.Messages;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the LWUIT template plug-in; its bundle holds the LWUIT library the template
 * adds to a project.
 */
public class LWUITTemplateActivator extends Plugin {

    public static final String PLUGIN_ID = Messages.LWUITTemplateActivator_Plugin_Id;

    private static LWUITTemplateActivator plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // getDefault() returns null before start() and after stop().
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static LWUITTemplateActivator getDefault() {
        return plugin;
    }
}

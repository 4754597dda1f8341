/*
 * Fills each public static String field with the value under the same key in the messages
 * properties bundle, once, when the class is initialised; the private constructor prevents
 * instances.
 */
package com.nokia.nde.templates.lwuit.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.nokia.nde.templates.lwuit.core.messages";

    public static String LWUITCore_Resource_Id_path;
    public static String LWUITTemplateActivator_Plugin_Id;
    public static String LWUITTemplateWizardPage_description;
    public static String LWUITTemplateWizardPage_Enable_DRM_Support;
    public static String LWUITTemplateWizardPage_title;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

}

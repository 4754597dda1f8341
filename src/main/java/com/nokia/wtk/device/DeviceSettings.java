package com.nokia.wtk.device;
import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Device service: the settings pages a device adds to the host preferences.
 */
public interface DeviceSettings {
    /**
     * Pages are added through pages.addPage, and each call returns a page with its own JPanel.
     */
    void getPropertyPages(PropertyPages pages, DeviceProperty.Set properties);

    /** The pages of the host preferences. */
    interface PropertyPages {
        PropertyPage addPage(String title, Icon icon, String description);
    }

    /** One page of the host preferences. */
    interface PropertyPage {
        JPanel getPanel();
    }
}

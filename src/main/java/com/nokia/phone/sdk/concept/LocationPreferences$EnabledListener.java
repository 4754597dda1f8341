/*
 * Forwards item events from the enable checkbox to the panel's handler, so the panel's own
 * itemStateChanged is left out of that path.
 */
package com.nokia.phone.sdk.concept;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LocationPreferences$EnabledListener implements ItemListener
{

    LocationPreferences$EnabledListener(LocationPreferences panel)
    {
        this.panel = panel;
    }

    private final LocationPreferences panel;
    public void itemStateChanged(ItemEvent event)
    {
        panel.chbEnabled_itemStateChanged(event);
    }
}

package com.nokia.phone.sdk.concept;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LocationPreferences$1 implements ItemListener
{

    LocationPreferences$1(LocationPreferences panel)
    {
        this.panel = panel;
    }

    private final LocationPreferences panel;
    public void itemStateChanged(ItemEvent event)
    {
        panel.chbEnabled_itemStateChanged(event);
    }
}

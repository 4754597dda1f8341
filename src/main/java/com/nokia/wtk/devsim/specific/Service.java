/*
 * Base for device services that keeps an optional DeviceMessageHandler and passes debug, warning
 * and error reports to it. While no handler is set, each report is silently dropped.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceMessageHandler;
import com.nokia.wtk.devsim.plugin.DeviceServices;

public abstract class Service implements DeviceServices.DeviceService {
    /**
     * Stays null until setMessageHandler is called; each reporting method checks for null first.
     */
    private DeviceMessageHandler messageHandler = null;

    public Service() {
    }

    public void setMessageHandler( DeviceMessageHandler messageHandler ) {
        this.messageHandler = messageHandler;
    }

    protected void debug( String message, Exception e ) {
        if( messageHandler != null ) {
            messageHandler.debug( message, e );
        }
    }

    protected void warning( String message, Exception e ) {
        if( messageHandler != null ) {
            messageHandler.warning( message, e );
        }
    }

    protected void error( String message, Exception e ) {
        if( messageHandler != null ) {
            messageHandler.error( message, e );
        }
    }
}

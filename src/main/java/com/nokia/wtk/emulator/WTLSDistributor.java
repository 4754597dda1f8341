package com.nokia.wtk.emulator;

import com.nokia.wtk.data.WTLSSessionInfo;
import com.nokia.wtk.plugin.DeviceWTLSListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Turns WTLS alerts and session open and close notices into named callbacks for the inherited
 * addCallback. The constructor maps DeviceWTLSListener's declared methods by name, so
 * methodForName can resolve ALERT, SESSION_OPENED and SESSION_CLOSED. These names must match the
 * interface exactly, or the lookup yields null.
 */
public class WTLSDistributor extends CallbackDistributor {

    private static final String ALERT = "alert";
    private static final String SESSION_OPENED = "sessionOpened";
    private static final String SESSION_CLOSED = "sessionClosed";
    private HashMap map;

    public WTLSDistributor() {
        Method[] m = DeviceWTLSListener.class.getDeclaredMethods();
        map = new HashMap();
        for (int i = 0; i < m.length; i++) {
            map.put(m[i].getName(), m[i]);
        }
    }

    public void alert(int bearerType, int severity, int aleroId,
                      String description) {
        // Arguments go across by position, so bearerType, severity and aleroId arrive as the
        // listener's level, type and wMLSCReserved.
        addCallback(ALERT,
                    new Object[] { new Integer(bearerType), new Integer(severity),
                    new Integer(aleroId), description });
    }

    public void sessionOpened(WTLSSessionInfo info) {
        addCallback(SESSION_OPENED, new Object[] { info });
    }

    public void sessionClosed(int bearerType) {
        addCallback(SESSION_CLOSED, new Object[] { new Integer(bearerType) });
    }

    protected Method methodForName(String name) {
        return (Method)map.get(name);
    }
}

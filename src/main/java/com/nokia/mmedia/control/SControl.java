/*
 * Base that holds the player id and the remote class name that subclasses send in every request.
 */
package com.nokia.mmedia.control;

public abstract class SControl {

    protected static final String classPacket = "com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager";
    protected int playerId;

    public SControl(int pId) {
        this.playerId = pId;
    }
}

package com.nokia.phone.sdk.concept.util;

/**
 * Marker interface of the simulator's classes.
 */
public interface Protection {
}

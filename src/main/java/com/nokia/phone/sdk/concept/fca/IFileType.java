/*
 * Defines int constants for access-mode bit flags and file type codes, with UNKNOWN returned when
 * a path matches no system folder.
 */
package com.nokia.phone.sdk.concept.fca;

import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Access modes and possible file types
 * <li>SYSTEM
 * <li>PUBLIC
 * <li>APP_PRIVATE
 * <li>USER_PRIVATE
 *
 */
public interface IFileType extends Protection
{
    /**
     * READ_WRITE is READ | WRITE, so masking a mode with READ or WRITE tests each right on its
     * own.
     */
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int READ_WRITE = 3;

    public static final int UNKNOWN = -1;

    /**
     * Type codes share values with the mode flags (PUBLIC equals READ), so the two kinds must not
     * be mixed.
     */
    public static final int SYSTEM  =  0;
    public static final int PUBLIC = 1;
    public static final int APP_PRIVATE = 2;
    public static final int USER_PRIVATE = 3;

}

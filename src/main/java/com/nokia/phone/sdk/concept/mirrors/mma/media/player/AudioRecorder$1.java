/*
 * Declares an empty package-private class with no members.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

class AudioRecorder$1 {
}

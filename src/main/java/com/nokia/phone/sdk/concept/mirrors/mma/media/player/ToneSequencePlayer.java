package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

/**
 * A player for tone sequences, which converts them to MIDI sequences for playback.
 *
 * @see javax.microedition.media.control.ToneControl ToneControl
 */
public class ToneSequencePlayer
        extends TonePlayer {
    private ToneSequence toneSequence;

    /**
     * Creates a <code>ToneSequencePlayer</code>.
     */
    public ToneSequencePlayer()
            throws Exception {
        super();
        toneSequence = new ToneSequence();
    }

    /**
     * Sets the tone sequence for this player.
     *
     * @param sequence The tone sequence
     * @throws IllegalArgumentException If the sequence is invalid
     * @throws IllegalStateException    If the player object is in a PREFETCHED or STARTED state.
     */
    public void setSequence(byte[] sequence) {
        // The parent validates the sequence, and throws before any state here changes.
        super.setSequence(sequence); // Calls validation, might throw an IllegalArgumentException

        // Set ToneSequence
        toneSequence.setSequence(sequence);
        // Set MidiPlayer source to nothing and source to the new ToneSequence
        source = new byte[0];

        try {
            this.sequence = toneSequence.createMIDISequence();
            // The length is in microseconds. If the sequence is null, the exception is ignored and
            // duration keeps its previous value.
            duration = this.sequence.getMicrosecondLength();
        } catch (Exception e) {
        }
    }
}

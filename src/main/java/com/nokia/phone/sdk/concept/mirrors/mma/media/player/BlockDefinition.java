/*
 * Holds a block number and an ordered list of SequenceEvent objects that are appended one at a
 * time and read back together in insertion order.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import java.util.Vector;

class BlockDefinition {
   private Vector sequenceEvents;
   private int blockNumber;

   public BlockDefinition(int blockNumber) {
      this.blockNumber = blockNumber;

      sequenceEvents = new Vector(10);
   }

   public void setSequenceEvent(SequenceEvent seqEvent) {
      sequenceEvents.addElement(seqEvent);
   }

   /**
    * Copies the events into a new array on every call, so changes to the returned array leave the
    * stored list untouched; with no events the result is empty.
    */
   public SequenceEvent[] getSequenceEvents() {
      SequenceEvent[] seqEvents = new SequenceEvent[sequenceEvents.size()];
      for (int i = 0; i < seqEvents.length; i++) {
	 seqEvents[i] = (SequenceEvent) sequenceEvents.elementAt(i);
      }
      return seqEvents;
   }

   public int getBlockNumber() {
      return blockNumber;
   }
}

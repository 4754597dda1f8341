/*
 * Event item that extends PIMItem_Impl's serialized form with an optional repeat rule. write emits
 * the inherited item data and then the rule, and read consumes them in the same order, so the two
 * must change together. toByteArray runs write into an in-memory buffer.
 */
package com.nokia.phone.sdk.concept.pim.data.shared;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.pim.Event;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.RepeatRule;

/**
 * An event in an event list.
 */

public class Event_Impl extends PIMItem_Impl implements Event {
	
	/**
	 * Null means the event has no repeat rule; it is then written as a single false flag.
	 */
	private RepeatRule rule = null;

	public Event_Impl() {	}

	public Event_Impl(PIMList list) {
		super(list);
	}

	public RepeatRule getRepeat() {
		return rule;
	}

	public void setRepeat(RepeatRule repeat) {
		// Marks the item as changed even when the same rule, or null, is set again.
		isModified = true;
		rule = repeat;
	}

	
	/**
	 * Returns an empty array when there is no rule. Otherwise it returns everything in b, so any
	 * bytes already in b come before the rule.
	 */
	public byte[] RepeatToByteArray(ByteArrayOutputStream b) throws IOException {

		byte[] retValue = new byte[] {};
		if (rule == null) {
			return retValue;
		}

		DataOutputStream dos = new DataOutputStream(b);

		writeRepeatRule(dos);
		
		dos.flush();
		retValue = b.toByteArray();
		
		return retValue;
	}

	

	public synchronized void writeRepeatRule(DataOutputStream stream) throws IOException {

		if (getRepeat() == null) {
			try {
				stream.writeBoolean(false);
				stream.flush();
				return;
			} catch (Exception ex) {ex.printStackTrace();}
		} else {
			if (getRepeat() != null) {
				stream.writeBoolean(true);
			}
		}

		// After the true flag come the field count and then, for each field, a tag, the field id
		// and the value. END gets tag 2 with a long date and every other field gets tag 3 with an
		// int, matching Attribute's TYPE_LONG and TYPE_INT codes. For example, END plus COUNT
		// writes 2, then (2, END, date), then (3, COUNT, n).
		stream.writeInt(rule.getFields().length);
		
		int[] fields = rule.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == RepeatRule.END) {
				stream.writeInt(2);
				stream.writeInt(fields[i]);
				stream.writeLong(rule.getDate(fields[i]));				
			} else{				
				stream.writeInt(3);
				stream.writeInt(fields[i]);
				stream.writeInt(rule.getInt(fields[i]));
			}

			
		}
		stream.flush();            					
	}

	

	public void readRepeatRule(DataInputStream stream) throws IOException {

		boolean repeat = stream.readBoolean();

		// A false flag returns early and leaves the current rule as it was.
		if (repeat == false) {
			return;
		}

		RepeatRule rule = new RepeatRule();

		int fieldCount = stream.readInt();
		for (int i = 0; i < fieldCount; i++) {
			int fieldType = stream.readInt();
			if (fieldType == 2) {
				rule.setDate(stream.readInt(), stream.readLong());
			} else if (fieldType == 3) {
				rule.setInt(stream.readInt(), stream.readInt());
			} 
		}
		setRepeat(rule);
	}

	/**
	 * Used to save the event item
	 * 
	 * @return a byte array containing by default all fields with the
	 *         corresponding attributes and values
	 */
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(255);

		DataOutputStream dos = new DataOutputStream(baos);

		write(dos);
		dos.flush();

		return baos.toByteArray();
	}

	public void read(DataInputStream stream) throws IOException {
		super.read(stream);
		this.readRepeatRule(stream);
	}     
	
	/**
	 * Any exception is printed and passed on to the caller as an IOException.
	 */
	public synchronized void write(DataOutputStream stream) throws IOException {
	
		try {			
			
			super.write(stream);			
			writeRepeatRule(stream);
			stream.flush();
			
		} catch (Exception ex) { 
			ex.printStackTrace();
			// Callers see only IOException; the cause survives only as the message text produced
			// by toString.
			throw new IOException(ex.toString());
		}			
	}		
}

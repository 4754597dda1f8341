/*
 * Holds the header values and body parts of one multimedia message as plain mutable state, with no
 * encoding or checks of its own. Each optional header has its own test for being set. Object
 * values count as absent while null, and the class and priority bytes while 0. The address lists
 * count as absent while empty, and the two report flags use separate availability flags that only
 * their setters raise. Address strings are wrapped in MMAddress objects as they are added, and
 * body parts keep the order in which addContent received them.
 */
package com.nokia.mms;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * A multimedia message: the MMS header values and the parts of its body.
 * Byte values (message type, version, message class, priority) are the
 * encoded short-integer values of the MMS encapsulation, e.g. 0x80 for
 * m-send-req, 0x90 for version 1.0.
 */
public class MMMessage {

	/**
	 * Starts at 0 until setMessageType is called; no is...Available method reads the type or the
	 * version, so both are always reported as whatever they hold.
	 */
	private byte messageType = 0;
	private String transactionId = null;
	private byte version = 0;
	private String messageId = null;
	private String contentLocation = null;
	private Date date = null;
	private Date expiry = null;
	private MMAddress from = null;
	/**
	 * The recipient lists start empty and only grow, since nothing removes from them and the
	 * getters hand out these same Vector objects.
	 */
	private Vector to = new Vector();
	private Vector cc = new Vector();
	private Vector bcc = new Vector();
	private String subject = null;
	/**
	 * 0 marks the class as unset for isMessageClassAvailable, so 0 can't be stored as a real
	 * value; priority below follows the same rule.
	 */
	private byte messageClass = 0;
	private byte priority = 0;
	private boolean deliveryReport = false;
	/**
	 * Records whether setDeliveryReport was ever called. This keeps an explicit false
	 * (setDeliveryReport(false): value false, available true) apart from never set.
	 */
	private boolean deliveryReportAvailable = false;
	private boolean readReply = false;
	private boolean readReplyAvailable = false;
	private int messageSize = -1;
	private String contentType = null;
	private Vector contents = new Vector();

	public byte getMessageType() {
		return this.messageType;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public String getTransactionId() {
		return this.transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public byte getVersion() {
		return this.version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public String getMessageId() {
		return this.messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContentLocation() {
		return this.contentLocation;
	}

	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isDateAvailable() {
		return this.date != null;
	}

	public Date getExpiry() {
		return this.expiry;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	public boolean isExpiryAvailable() {
		return this.expiry != null;
	}

	public MMAddress getFrom() {
		return this.from;
	}

	/**
	 * Each call replaces the sender with a new MMAddress, after which isFromAvailable stays true
	 * because from is never reset to null.
	 */
	public void setFrom(String from) {
		this.from = new MMAddress(from);
	}

	public boolean isFromAvailable() {
		return this.from != null;
	}

	public void addToAddress(String address) {
		this.to.addElement(new MMAddress(address));
	}

	public void addCcAddress(String address) {
		this.cc.addElement(new MMAddress(address));
	}

	public void addBccAddress(String address) {
		this.bcc.addElement(new MMAddress(address));
	}

	/** The To addresses, as MMAddress elements. */
	public List getTo() {
		// Returns the backing Vector itself, not a copy, so edits made through the List change the
		// message; getCc and getBcc behave the same way.
		return this.to;
	}

	/** The Cc addresses, as MMAddress elements. */
	public List getCc() {
		return this.cc;
	}

	/** The Bcc addresses, as MMAddress elements. */
	public List getBcc() {
		return this.bcc;
	}

	public boolean isToAvailable() {
		return !this.to.isEmpty();
	}

	public boolean isCcAvailable() {
		return !this.cc.isEmpty();
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isSubjectAvailable() {
		return this.subject != null;
	}

	public byte getMessageClass() {
		return this.messageClass;
	}

	public void setMessageClass(byte messageClass) {
		this.messageClass = messageClass;
	}

	public boolean isMessageClassAvailable() {
		return this.messageClass != 0;
	}

	public byte getPriority() {
		return this.priority;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public boolean isPriorityAvailable() {
		return this.priority != 0;
	}

	public boolean getDeliveryReport() {
		return this.deliveryReport;
	}

	public void setDeliveryReport(boolean deliveryReport) {
		this.deliveryReport = deliveryReport;
		// Setting the value always raises the availability flag too, and no method lowers it
		// again; setReadReply follows the same pattern.
		this.deliveryReportAvailable = true;
	}

	public boolean isDeliveryReportAvailable() {
		return this.deliveryReportAvailable;
	}

	public boolean getReadReply() {
		return this.readReply;
	}

	public void setReadReply(boolean readReply) {
		this.readReply = readReply;
		this.readReplyAvailable = true;
	}

	public boolean isReadReplyAvailable() {
		return this.readReplyAvailable;
	}

	/** The message size in bytes, -1 when not set. */
	public int getMessageSize() {
		return this.messageSize;
	}

	public void setMessageSize(int messageSize) {
		this.messageSize = messageSize;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public boolean isContentTypeAvailable() {
		return this.contentType != null;
	}

	public int getNumContents() {
		return this.contents.size();
	}

	public MMContent getContent(int index) {
		// Valid indexes run from 0 to getNumContents() - 1 in the order parts were added;
		// Vector.elementAt throws ArrayIndexOutOfBoundsException outside that range.
		return (MMContent) this.contents.elementAt(index);
	}

	public void addContent(MMContent content) {
		this.contents.addElement(content);
	}
}

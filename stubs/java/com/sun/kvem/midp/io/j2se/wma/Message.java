/*
 * Stand-in for the toolkit's WMA message com.sun.kvem.midp.io.j2se.wma.Message (not served by any
 * registry); not the real thing. Holds one SMS/CBS message or fragment with the datagram record
 * headers WMAClient writes (Address/CBSAddress, SenderAddress, Date, Content-Type, Text-Encoding,
 * Content-Length, Segments, Fragment, Fragment-Size, Fragment-Offset).
 */
package com.sun.kvem.midp.io.j2se.wma;

import com.sun.midp.io.j2me.sms.DatagramRecord;

import java.io.IOException;

public class Message {

    private byte[] data;
    private String toAddress;
    private String fromAddress;
    private String textEncoding;
    private long sendTime;
    private int numSegments = 1;
    private int fragmentNum = -1;
    private int fragmentSize;
    private int fragmentOffset;
    private int fragmentsHeld = 1;

    /** A message holding the given bytes; text once a text encoding is set. */
    public Message(byte[] data) {
        this.data = data;
        this.fragmentSize = data == null ? 0 : data.length;
    }

    /** A message (or fragment) read from a received datagram record. */
    public Message(DatagramRecord record) {
        this(record.getData());
        toAddress = record.getHeader("Address");
        if (toAddress == null) {
            toAddress = record.getHeader("CBSAddress");
        }
        fromAddress = record.getHeader("SenderAddress");
        if ("text".equals(record.getHeader("Content-Type"))) {
            textEncoding = record.getHeader("Text-Encoding");
        }
        sendTime = parse(record.getHeader("Date"), 0);
        numSegments = (int) parse(record.getHeader("Segments"), 1);
        fragmentNum = (int) parse(record.getHeader("Fragment"), -1);
        fragmentSize = (int) parse(record.getHeader("Fragment-Size"), fragmentSize);
        fragmentOffset = (int) parse(record.getHeader("Fragment-Offset"), 0);
    }

    private static long parse(String value, long def) {
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public byte[] getData() { return data; }
    public String getToAddress() { return toAddress; }
    public void setToAddress(String a) { toAddress = a; }
    public String getFromAddress() { return fromAddress; }
    public void setFromAddress(String a) { fromAddress = a; }
    public String getTextEncoding() { return textEncoding; }
    public void setTextEncoding(String e) { textEncoding = e; }
    public long getSendTime() { return sendTime; }
    public void setSendTime(long t) { sendTime = t; }
    public int getNumSegments() { return numSegments; }
    public void setNumSegments(int n) { numSegments = n; }
    public int getFragmentNum() { return fragmentNum; }
    public void setFragmentNum(int n) { fragmentNum = n; }
    public int getFragmentSize() { return fragmentSize; }
    public void setFragmentSize(int s) { fragmentSize = s; }
    public void setFragmentOffset(int o) { fragmentOffset = o; }

    /** Text when a text encoding is set, binary otherwise. */
    public boolean isText() { return textEncoding != null; }

    /** SMS when addressed with sms://, otherwise a cell broadcast. */
    public boolean isSMS() { return toAddress == null || toAddress.startsWith("sms://"); }

    public boolean isFragmented() { return numSegments > 1; }

    /**
     * Puts the data of the earlier fragment(s) in front of this fragment's data.
     * @return true when all segments of the message are now held
     */
    public boolean addPreviousFragment(Message previous) throws IOException {
        if (previous != null) {
            if (previous.numSegments != numSegments) {
                throw new IOException("fragment belongs to another message");
            }
            byte[] joined = new byte[previous.data.length + data.length];
            System.arraycopy(previous.data, 0, joined, 0, previous.data.length);
            System.arraycopy(data, 0, joined, previous.data.length, data.length);
            data = joined;
            fragmentsHeld += previous.fragmentsHeld;
            fragmentOffset = previous.fragmentOffset;
        }
        return fragmentsHeld >= numSegments;
    }

    /** The whole message as one datagram record. */
    public byte[] getRawData() {
        DatagramRecord record = new DatagramRecord();
        record.setHeader("Date", String.valueOf(sendTime));
        if (fromAddress != null) {
            record.setHeader("SenderAddress", fromAddress);
        }
        record.setHeader(isSMS() ? "Address" : "CBSAddress", toAddress);
        record.setHeader("Content-Type", isText() ? "text" : "binary");
        if (isText()) {
            record.setHeader("Text-Encoding", textEncoding);
        }
        record.setHeader("Content-Length", String.valueOf(data.length));
        record.setHeader("Segments", "1");
        record.setData(data);
        return record.getFormattedData();
    }

    public String toString() {
        return "Message[to=" + toAddress + ", from=" + fromAddress + ", "
                + (isText() ? "text " + textEncoding : "binary") + ", " + data.length + " bytes, segments="
                + numSegments + "]";
    }
}

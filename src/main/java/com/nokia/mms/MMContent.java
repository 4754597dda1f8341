package com.nokia.mms;

/**
 * One part of the body of a multimedia message: its data, content type and
 * content id.
 */
public class MMContent {

	private byte[] content = new byte[0];
	private String type = null;
	private String contentId = null;

	/**
	 * Sets the data of this part to a copy of length bytes of buf from offset.
	 */
	public void setContent(byte[] buf, int offset, int length) {
		// The data is copied, so later changes to buf do not reach the part. An offset or length
		// outside buf makes arraycopy throw.
		this.content = new byte[length];
		System.arraycopy(buf, offset, this.content, 0, length);
	}

	public byte[] getContent() {
		// This returns the stored array itself, so changes to it alter the part.
		return this.content;
	}

	public int getLength() {
		return this.content.length;
	}

	public String getContentAsString() {
		// Decodes with the platform default charset.
		return new String(this.content);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return this.contentId;
	}
}

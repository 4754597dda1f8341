package com.nokia.mms;

/**
 * Header field codes, tokens and well-known content types of the binary MMS
 * encapsulation (WAP-209) and the WSP encoding it rests on (WAP-230).
 */
final class MMConstants {

	private MMConstants() {
	}

	// MMS header field codes (short-integer form)
	static final int BCC = 0x81;
	/**
	 * Field codes are field numbers with the high bit set. For example, CC is 0x82, which is field
	 * 0x02.
	 */
	static final int CC = 0x82;
	static final int CONTENT_LOCATION = 0x83;
	static final int CONTENT_TYPE = 0x84;
	static final int DATE = 0x85;
	static final int DELIVERY_REPORT = 0x86;
	static final int EXPIRY = 0x88;
	static final int FROM = 0x89;
	static final int MESSAGE_CLASS = 0x8A;
	static final int MESSAGE_ID = 0x8B;
	static final int MESSAGE_TYPE = 0x8C;
	static final int MMS_VERSION = 0x8D;
	static final int MESSAGE_SIZE = 0x8E;
	static final int PRIORITY = 0x8F;
	static final int READ_REPLY = 0x90;
	static final int SUBJECT = 0x96;
	static final int TO = 0x97;
	static final int TRANSACTION_ID = 0x98;

	// tokens
	static final int YES = 0x80;
	static final int NO = 0x81;
	/**
	 * This shares 0x80 with YES and ABSOLUTE. What a token means depends on the header being read.
	 */
	static final int ADDRESS_PRESENT = 0x80;
	static final int INSERT_ADDRESS = 0x81;
	static final int ABSOLUTE = 0x80;
	static final int RELATIVE = 0x81;
	/**
	 * 106 is the IANA charset number for UTF-8. Encoded strings with any other charset are decoded
	 * as ISO-8859-1.
	 */
	static final int CHARSET_UTF8 = 106;

	// WSP header field code of a body part's Content-ID (short-integer form)
	static final int PART_CONTENT_ID = 0xC0;

	/** Well-known content types; the index is the assigned number. */
	static final String[] CONTENT_TYPES = {
		"*/*", "text/*", "text/html", "text/plain",
		"text/x-hdml", "text/x-ttml", "text/x-vCalendar", "text/x-vCard",
		"text/vnd.wap.wml", "text/vnd.wap.wmlscript", "text/vnd.wap.wta-event",
		"multipart/*", "multipart/mixed", "multipart/form-data",
		"multipart/byterantes", "multipart/alternative", "application/*",
		"application/java-vm", "application/x-www-form-urlencoded",
		"application/x-hdmlc", "application/vnd.wap.wmlc",
		"application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc",
		"application/vnd.wap.uaprof",
		"application/vnd.wap.wtls-ca-certificate",
		"application/vnd.wap.wtls-user-certificate",
		"application/x-x509-ca-cert", "application/x-x509-user-cert",
		"image/*", "image/gif", "image/jpeg", "image/tiff", "image/png",
		"image/vnd.wap.wbmp", "application/vnd.wap.multipart.*",
		"application/vnd.wap.multipart.mixed",
		"application/vnd.wap.multipart.form-data",
		"application/vnd.wap.multipart.byteranges",
		"application/vnd.wap.multipart.alternative", "application/xml",
		"text/xml", "application/vnd.wap.wbxml",
		"application/x-x968-cross-cert", "application/x-x968-ca-cert",
		"application/x-x968-user-cert", "text/vnd.wap.si",
		"application/vnd.wap.sic", "text/vnd.wap.sl",
		"application/vnd.wap.slc", "text/vnd.wap.co",
		"application/vnd.wap.coc", "application/vnd.wap.multipart.related"
	};

	/** Returns the assigned number of a content type, or -1. */
	static int contentTypeCode(String type) {
		// Lookup goes by index, so every table entry has to stay at its assigned number. The byte
		// 0x9E stands for number 0x1E, which is index 30, "image/jpeg". Matching ignores case, and
		// the first match wins.
		for (int i = 0; i < CONTENT_TYPES.length; i++) {
			if (CONTENT_TYPES[i].equalsIgnoreCase(type)) {
				return i;
			}
		}
		return -1;
	}

	/** True for content types whose body is a multipart body. */
	static boolean isMultipart(String type) {
		// A null type throws. Only the "multipart/" and "application/vnd.wap.multipart." families
		// count as multipart.
		String t = type.toLowerCase();
		return t.startsWith("multipart/")
				|| t.startsWith("application/vnd.wap.multipart.");
	}
}

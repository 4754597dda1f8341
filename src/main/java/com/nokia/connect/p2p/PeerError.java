package com.nokia.connect.p2p;

public class PeerError extends Exception {

    // Reply Codes enumerated in RFC3080 
    public static final int CODE_SUCCESS = 200;

    public static final int CODE_SERVICE_NOT_AVAILABLE = 421;

    // Can occur for a number of reasons, including channel limits 
    // self-imposed by the peer.
    public static final int CODE_REQUESTED_ACTION_NOT_TAKEN = 450;
    public static final int CODE_REQUESTED_ACTION_ABORTED = 451;
    public static final int CODE_TEMPORARY_AUTHENTICATION_FAILURE = 454;

    // Syntax errors can occur at an initiator as well.
    public static final int CODE_GENERAL_SYNTAX_ERROR = 500;
    public static final int CODE_PARAMETER_ERROR = 501;
    public static final int CODE_PARAMETER_NOT_IMPLEMENTED = 504;

    public static final int CODE_AUTHENTICATION_REQUIRED = 530;
    public static final int CODE_AUTHENTICATION_INSUFFICIENT = 534;
    public static final int CODE_AUTHENTICATION_FAILURE = 535;
    public static final int CODE_ACTION_NOT_AUTHORIZED = 537;
    public static final int CODE_AUTHENTICATION_REQUIRES_ENCRYPTION = 538;

    public static final int CODE_REQUESTED_ACTION_NOT_TAKEN2 = 550;

    public static final int CODE_PARAMETER_INVALID = 553;
    public static final int CODE_TRANSACTION_FAILED = 554;
    // numeric code 
    protected int errorCode = CODE_GENERAL_SYNTAX_ERROR;

    // XML language code
    protected String xmlLang = null;

    public PeerError(int code, String message) {
        super(message);
        errorCode = code;
    }

    /**
     * xmlLang is the language tag of the message text. It may be null.
     */
    public PeerError(int code, String message, String xmlLang) {
        this(code, message);
        this.xmlLang = xmlLang;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getXMLLang() {
        return xmlLang;
    }
}

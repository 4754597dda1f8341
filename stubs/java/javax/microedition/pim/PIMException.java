// Stand-in for the JSR-75 class javax.microedition.pim.PIMException (not the real thing):
// the spec's reason codes and the members this tree calls.
package javax.microedition.pim;

public class PIMException extends Exception {

    public static final int FEATURE_NOT_SUPPORTED = 0;
    public static final int GENERAL_ERROR = 1;
    public static final int LIST_CLOSED = 2;
    public static final int LIST_NOT_ACCESSIBLE = 3;
    public static final int MAX_CATEGORIES_EXCEEDED = 4;
    public static final int UNSUPPORTED_VERSION = 5;
    public static final int UPDATE_ERROR = 6;

    private int reason = GENERAL_ERROR;

    public PIMException() {
    }

    public PIMException(String detailMessage) {
        super(detailMessage);
    }

    public PIMException(String detailMessage, int reason) {
        super(detailMessage);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}

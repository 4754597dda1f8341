package javax.microedition.pim;

/**
 * Indicate an attempt to set an unsupported field.
 */
public class UnsupportedFieldException extends RuntimeException {

	/**
	 * Package-private, so other classes in javax.microedition.pim can read or change it directly.
	 * It is 0 unless the two-argument constructor set it.
	 */
	int unsupported_field;
	

	/** Constructs a UnsupportedFieldException without a message. */
	public UnsupportedFieldException() {
		unsupported_field = 0;
	}

	/**
	 * Constructs a UnsupportedFieldException with a message.
	 * 
	 * @param msg
	 *            the message
	 */
	public UnsupportedFieldException(String msg) {
		// The field id stays at its default of 0.
		super(msg);
	}

	/**
	 * Constructs a UnsupportedFieldException with a message and the
	 * unsupported_field id.
	 * 
	 * @param msg
	 *            the message
	 * @param field
	 *            field index number
	 */
	public UnsupportedFieldException(String msg, int field) {
		super(msg);
		unsupported_field = field;
	}
	
    /**
     * Gets field index number that caused this exception.
     * @return index number of the field that caused this exception
     */
	public int getField() {
		return unsupported_field;
	}
}

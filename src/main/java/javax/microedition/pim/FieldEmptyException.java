package javax.microedition.pim;

/**
 * Indicate an attempt to access an empty field.
 */
public class FieldEmptyException extends RuntimeException {
	
	/**
	 * Stays 0 unless the two-argument constructor sets it, so a 0 from getField() can mean no
	 * field was named.
	 */
	private int fieldid;

	/** Constructs a FieldEmptyException without a message or number. */
	public FieldEmptyException() {
		fieldid = 0;
	}

	/**
	 * Constructs a FieldEmptyException with a message but without a number.
	 * 
	 * @param msg
	 *            the message
	 */
	public FieldEmptyException(String msg) {
		// The field number is left at Java's default of 0.
		super(msg);
	}

	/**
	 * Constructs a FieldEmptyException with a message and field number.
	 * 
	 * @param msg
	 *            the message
	 * @param field
	 *            field index number
	 */
	public FieldEmptyException(String msg, int field) {
		super(msg);
		fieldid = field;
	}
	
    /**
     * Gets field index number that caused this exception.
     * @return index number of the field that caused this exception
     */
	public int getField() {
		return fieldid;
	}
}

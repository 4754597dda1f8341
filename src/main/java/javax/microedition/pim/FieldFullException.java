package javax.microedition.pim;

/**
 * Indicate an attempt to add values to a full field.
 */
public class FieldFullException extends RuntimeException {

	/**
	 * Only the two-argument constructor sets a real value. Otherwise it is 0, the same as field
	 * index 0.
	 */
	private int fieldid;

	/** Constructs a FieldFullException without a message. */
	public FieldFullException() {
		fieldid = 0;
	}

	/**
	 * Constructs a FieldFullException with a message.
	 * 
	 * @param msg
	 *            the message
	 */
	public FieldFullException(String msg) {
		// Leaves fieldid at Java's default of 0.
		super(msg);
	}

	/**
	 * Constructs a FieldFullException with a message and the field number.
	 * 
	 * @param msg
	 *            the message
	 * @param field
	 *            field index number
	 */
	public FieldFullException(String msg, int field) {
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

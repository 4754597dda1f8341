package com.nokia.phone.ri.global;

/**
 * 	This class is similar to BitSet class from java.util package.
 *  It is simple container and provides methods to set, clear and get bit, also set size of bit set and
 *  get bit set capacity (size of buffer used to store bits)
 */
public final class SimpleBitSet
{
    // Number of bits in integer.
    private static final int BITS_PER_INT = 32;

    /**
     * Initial capacity of the bit set (in bits). The capacity must be
     * dividable by {@link #BITS_PER_INT}.
     */
    public static final int INITIAL_CAPACITY = 256;

    /**
     * A data array containing all bits of this bit set. The size of this
     * data array is always <code>getCapacity() / {@link #BITS_PER_INT}</code>.
     */
    private int[] data;

    /**
     * Number of bits visible from the outside.
     */
    private int size;

    /**
     * Creates a new bit set. The size of the bit set is set to
     * {@link #INITIAL_CAPACITY}. All bits are initially <code>false</code>.
     */
    public SimpleBitSet()
    {
        this(INITIAL_CAPACITY);
    }

    /**
     * Creates a new bit set. All bits are initially <code>false</code>.
     *
     * @param initialCapacity The initial size of the bit set.
     */
    public SimpleBitSet(int initialCapacity)
    {
        // Rounds up to whole ints; a capacity of 33 bits needs 2 ints.
        int numInt = initialCapacity / BITS_PER_INT;

        if (initialCapacity % BITS_PER_INT != 0)
        {
            numInt++;
        }

        data = new int[numInt];

        // Size keeps the requested count, so bits between size and capacity are unreachable.
        setSize(initialCapacity);
    }

    /**
     * Sets number of bits visible from the outside.
     *
     * @param newSize The new size of the bit set.
     */
    private void setSize(int newSize)
    {
        size = newSize;
    }

    /**
     * Sets a bit.
     *
     * @param n The bit number to be set. The bit number must be non-negative.
     *
     * @exception IndexOutOfBoundsException <code>n</code> is negative or higher
     *         than or equal to the current size of this bit set.
     */
    public void set(int n)
    {
        // Only the upper bound is checked; a negative n gives ArrayIndexOutOfBoundsException or a
        // negative division index, not this exception.
        if (n < getSize())
        {
        	int indexData = n / BITS_PER_INT;
            int indexBit = n % BITS_PER_INT;

            data[indexData] |=  1 << indexBit;
        }
        else
        {
            throw new IndexOutOfBoundsException("Bad bit number " + n);
        }
    }


    /**
     * Clears a bit
     *
     * @param n The bit number to be set. The bit number must be non-negative.
     *
     * @exception IndexOutOfBoundsException <code>n</code> is negative or higher
     *         than or equal to the current size of this bit set.
     */
    public void clear(int n)
    {
        if (n < getSize())
        {
            int indexData = n / BITS_PER_INT;
            int indexBit = n % BITS_PER_INT;

            // Masking with 0xffffffff does nothing to an int; clearing depends on the complement
            // alone.
            data[indexData] &= 0xffffffff & (~(1 << indexBit));
        }
        else
        {
            throw new IndexOutOfBoundsException("Bad bit number " + n);
        }
    }

    /**
     * Gets capacity of bit set
     *
     * @return number of bits that can be stored in buffer
     */
    public int getCapacity()
    {
        return data.length * BITS_PER_INT;
    }

    /**
     * Gets a bit.
     *
     * @param n Number of the bit to get. The bit number must be non-negative.
     *
     * @return Value of the <code>n</code>th bit of this bit set.
     *
     * @exception IndexOutOfBoundsException Specified bit number does not fit
     *         into this bit set.
     */
    public boolean get(int n)
    {
        if (n < getSize())
        {
            int indexData = n / BITS_PER_INT;
            int indexBit = n % BITS_PER_INT;

            if ((data[indexData] & 1 << indexBit) != 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            throw new IndexOutOfBoundsException("Bit number out of range");
        }
    }

    /**
     * Returns number of bits visible from the outside of this bit set.
     *
     * @return The size of this bit set.
     */
    public int getSize()
    {
        return size;
    }
}

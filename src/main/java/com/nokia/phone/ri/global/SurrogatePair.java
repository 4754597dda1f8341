package com.nokia.phone.ri.global;

/**
 * Class to support calculation of Unicode surrogate pair values.
 */
public final class SurrogatePair
{
    public static final int MIN_HIGH_SURROGATE = 0xD800;
    public static final int MAX_HIGH_SURROGATE = 0xDBFF;
    public static final int MIN_LOW_SURROGATE = 0xDC00;
    public static final int MAX_LOW_SURROGATE = 0xDFFF;
    public static final int MIN_SUPPLEMENTARY_CODE_POINT = 0x10000;
    public static final int MAX_CODE_POINT = 0x10FFFF;
    public static final int MIN_SURROGATE = 0xD800;
    public static final int MAX_SURROGATE = 0xDFFF;
    private char highSurrogate;
    private char lowSurrogate;

    public SurrogatePair(char highSurrogate, char lowSurrogate)
    {
        setHighSurrogate(highSurrogate);
        setLowSurrogate(lowSurrogate);
    }

    public SurrogatePair(int scalarValue)
    {
        if (scalarValue < 0 || scalarValue > MAX_CODE_POINT)
        {
            throw new IllegalArgumentException("Scalar value must be in range U+0000...U+10FFFF");
        }
        setHighSurrogate((char)((scalarValue - MIN_SUPPLEMENTARY_CODE_POINT) / 1024 + MIN_HIGH_SURROGATE));
        setLowSurrogate((char)((scalarValue - MIN_SUPPLEMENTARY_CODE_POINT)%1024 + MIN_LOW_SURROGATE));
    }

    public char getHighSurrogate()
    {
        return highSurrogate;
    }

    public char getLowSurrogate()
    {
        return lowSurrogate;
    }

    public int getScalar()
    {
        return (getHighSurrogate()-MIN_HIGH_SURROGATE)*1024 +
               (getLowSurrogate()-MIN_LOW_SURROGATE) + MIN_SUPPLEMENTARY_CODE_POINT;
    }

    private void setHighSurrogate(char ch)
    {
        if (ch >= MIN_HIGH_SURROGATE && ch <= MAX_HIGH_SURROGATE)
        {
            highSurrogate = ch;
        }
        else
        {
            throw new IllegalArgumentException("High surrogate must be in range U+D800...U+DBFF");
        }
    }

    private void setLowSurrogate(char ch)
    {
        if (ch >= MIN_LOW_SURROGATE && ch <= MAX_LOW_SURROGATE)
        {
            lowSurrogate = ch;
        }
        else
        {
            throw new IllegalArgumentException("Low surrogate must be in range U+DC00...U+DFFF");
        }
    }

    public static final void main(String[] args)
    {
        if (args.length == 0)
        {
            System.out.println("Usage: java SurrogatePair codepoint");
            System.out.println("       java SurrogatePair high low");
            System.out.println("'codepoint' is the hexadecimal codepoint for the surrogate character (must be over 0xFFFF)");
            System.out.println("'high' is the hexadecimal high surrogate value D800...DBFF");
            System.out.println("'low' is the hexadecimal low surrogate value DC00...DFFF");
            System.exit(0);
        }

        char high = '\u0000';
        char low = '\u0000';
        int cp = 0;
        SurrogatePair pair = null;

        // One parameter.  Calculate surrogate pair.
        if (args.length == 1)
        {
            try
            {
                cp = Integer.parseInt(args[0], 16);
            }
            catch (NumberFormatException nfe)
            {
                System.err.println(nfe);
                System.exit(-1);
            }
            if (cp >= MIN_SUPPLEMENTARY_CODE_POINT)
            {
                pair = new SurrogatePair(cp);
                System.out.println(Integer.toHexString((int)pair.getHighSurrogate()) + " "
                                 + Integer.toHexString((int)pair.getLowSurrogate()));
            }
            else
            {
                System.err.println("codepoint too small");
            }
        }

        // Two parameters.  Calculate Unicode scalar value. 
        else if (args.length == 2)
        {
            try
            {
                high = (char)Integer.parseInt(args[0], 16);
                low = (char)Integer.parseInt(args[1], 16);
            }
            catch (NumberFormatException nfe)
            {
                System.err.println(nfe);
                System.exit(-1);
            }
            pair = new SurrogatePair(high, low);
            System.out.println(Integer.toHexString(pair.getScalar()));
        }
    }
}

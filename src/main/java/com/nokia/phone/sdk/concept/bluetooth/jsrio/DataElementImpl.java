package com.nokia.phone.sdk.concept.bluetooth.jsrio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A JSR-82 data element: a type code and its value (Long for integers up to 8 bytes, byte[] for
 * U_INT_8 and 16-byte integers when given so, Boolean, String, UUIDImpl, or a Vector of elements
 * for sequences). Byte form: int type, then the value by type (see {@link #write}).
 */
public class DataElementImpl {

    /**
     * write and read switch on the same codes; a type with no case of its own travels as a long in
     * both.
     */
    public static final int NULL = 0x00, U_INT_1 = 0x08, U_INT_2 = 0x09, U_INT_4 = 0x0A, U_INT_8 = 0x0B,
            U_INT_16 = 0x0C, INT_1 = 0x10, INT_2 = 0x11, INT_4 = 0x12, INT_8 = 0x13, INT_16 = 0x14,
            UUID = 0x18, STRING = 0x20, BOOL = 0x28, DATSEQ = 0x30, DATALT = 0x38, URL = 0x40;

    private final int type;
    private final Object value;

    public DataElementImpl(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getDataType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public long getLong() {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof byte[]) {
            byte[] b = (byte[]) value;
            long v = 0;
            // Big-endian. Only the last 8 bytes count, so a 16-byte value yields its low 64 bits.
            // Shorter arrays are not sign-extended.
            for (int i = Math.max(0, b.length - 8); i < b.length; i++) {
                v = v << 8 | b[i] & 0xFF;
            }
            return v;
        }
        // Also reached for Boolean, String, UUID and sequence values.
        throw new ClassCastException("not an integer element: " + type);
    }

    public boolean getBoolean() {
        return ((Boolean) value).booleanValue();
    }

    /**
     * Writes the element: int type; integers as a long, or for U_INT_8/U_INT_16/INT_16 values held
     * as bytes an int count and the bytes (a negative count marks a long instead); BOOL as a
     * boolean; STRING and URL as UTF; UUID as UTF value and boolean short; sequences as an int
     * count and the elements; NULL as nothing.
     */
    public void write(DataOutputStream os) throws IOException {
        os.writeInt(type);
        switch (type) {
        case NULL:
            break;
        case U_INT_8:
        case U_INT_16:
        case INT_16:
            if (value instanceof byte[]) {
                os.writeInt(((byte[]) value).length);
                os.write((byte[]) value);
            } else {
                // -1 tells read that a long follows instead of bytes; a real length is never
                // negative.
                os.writeInt(-1);
                os.writeLong(getLong());
            }
            break;
        case BOOL:
            os.writeBoolean(getBoolean());
            break;
        case STRING:
        case URL:
            os.writeUTF(String.valueOf(value));
            break;
        case UUID:
            os.writeUTF(((UUIDImpl) value).getValueAsString());
            os.writeBoolean(((UUIDImpl) value).isShort());
            break;
        case DATSEQ:
        case DATALT:
            Vector v = (Vector) value;
            os.writeInt(v.size());
            for (int i = 0; i < v.size(); i++) {
                ((DataElementImpl) v.elementAt(i)).write(os);
            }
            break;
        default:
            // Every other type is written as a long, and a value that is not a number throws
            // ClassCastException from getLong.
            os.writeLong(getLong());
        }
    }

    /** Reads an element written by {@link #write}. */
    public static DataElementImpl read(DataInputStream is) throws IOException {
        int type = is.readInt();
        switch (type) {
        case NULL:
            return new DataElementImpl(type, null);
        case U_INT_8:
        case U_INT_16:
        case INT_16:
            // Must mirror write: a negative count means a long follows.
            int n = is.readInt();
            if (n < 0) {
                return new DataElementImpl(type, new Long(is.readLong()));
            }
            byte[] b = new byte[n];
            is.readFully(b);
            return new DataElementImpl(type, b);
        case BOOL:
            return new DataElementImpl(type, Boolean.valueOf(is.readBoolean()));
        case STRING:
        case URL:
            return new DataElementImpl(type, is.readUTF());
        case UUID:
            String s = is.readUTF();
            return new DataElementImpl(type, new UUIDImpl(s, is.readBoolean()));
        case DATSEQ:
        case DATALT:
            int count = is.readInt();
            // A negative count here makes the Vector constructor throw IllegalArgumentException.
            Vector v = new Vector(count);
            for (int i = 0; i < count; i++) {
                v.addElement(read(is));
            }
            return new DataElementImpl(type, v);
        default:
            return new DataElementImpl(type, new Long(is.readLong()));
        }
    }
}

// Replacement of the ASN.1 runtime's BER reader: a forward reader over a byte array that decodes
// X.690 identifier and length octets (definite short and long form; indefinite form as -9999).
package com.objsys.asn1j.runtime;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;

public class Asn1BerDecodeBuffer {

    /** Length value that stands for the indefinite form (content closed by end-of-contents octets). */
    static final int INDEFINITE = -9999;

    private final byte[] data;
    private int offset;

    public Asn1BerDecodeBuffer(byte[] data) {
        this.data = data;
    }

    /** Bytes consumed since the buffer was made. */
    public int getByteCount() {
        return offset;
    }

    /** The next identifier, not consumed. */
    public Asn1Tag peekTag() throws Asn1Exception, IOException {
        int mark = offset;
        try {
            return readTag();
        } finally {
            offset = mark;
        }
    }

    /** The content of an ENUMERATED; with explicit false the tag is already consumed and length is the content length. */
    public int decodeEnumValue(Asn1Tag tag, boolean explicit, int length) throws Asn1Exception, IOException {
        if (explicit) {
            length = matchTag(tag);
        }
        BigInteger v = readInteger(length);
        if (v.bitLength() > 31) {
            throw new Asn1InvalidEnumException(v.longValue());
        }
        return v.intValue();
    }

    public int decodeEnumValue(boolean explicit, int length) throws Asn1Exception, IOException {
        return decodeEnumValue(Asn1Enumerated.TAG, explicit, length);
    }

    /**
     * Reads one whole element (identifier, length and content, nested end-of-contents included) and
     * returns its bytes, for types that hand their encoding to another ASN.1 library.
     */
    public byte[] readElement() throws Asn1Exception, IOException {
        int start = offset;
        Asn1Tag tag = readTag();
        int length = readLength();
        if (length == INDEFINITE) {
            if (tag.form != Asn1Tag.CONS) {
                throw new Asn1Exception("Indefinite length in a primitive " + tag);
            }
            while (!peekEoc()) {
                readElement();
            }
            offset += 2;
        } else {
            readBytes(length);
        }
        byte[] element = new byte[offset - start];
        System.arraycopy(data, start, element, 0, element.length);
        return element;
    }

    /** Reads a header, checks it against the tag and returns its length (-9999 for the indefinite form). */
    int matchTag(Asn1Tag tag) throws Asn1Exception, IOException {
        Asn1Tag found = readTag();
        if (!found.equals(tag)) {
            throw new Asn1Exception("Tag mismatch: expected " + tag + ", found " + found + " at offset " + (offset - 1));
        }
        int length = readLength();
        if (length == INDEFINITE && tag.form != Asn1Tag.CONS) {
            throw new Asn1Exception("Indefinite length in a primitive " + tag);
        }
        return length;
    }

    Asn1Tag readTag() throws Asn1Exception, IOException {
        int first = readByte();
        int number = first & 0x1F;
        if (number == 0x1F) {
            number = 0;
            int b;
            do {
                if (number > (Integer.MAX_VALUE >> 7)) {
                    throw new Asn1Exception("Tag number too large");
                }
                b = readByte();
                number = (number << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        return new Asn1Tag((short) (first & 0xC0), (short) (first & 0x20), number);
    }

    int readLength() throws Asn1Exception, IOException {
        int b = readByte();
        long length = b;
        if (b == 0x80) {
            return INDEFINITE;
        } else if (b > 0x80) {
            int n = b & 0x7F;
            if (n > 4) {
                throw new Asn1InvalidLengthException();
            }
            length = 0;
            for (int i = 0; i < n; i++) {
                length = (length << 8) | readByte();
            }
        }
        if (length > data.length - offset) {
            throw new Asn1InvalidLengthException();
        }
        return (int) length;
    }

    /** Content octets of a primitive value of the given definite length. */
    byte[] readBytes(int length) throws Asn1Exception, IOException {
        if (length < 0) {
            throw new Asn1Exception("A primitive value needs a definite length");
        }
        if (length > data.length - offset) {
            throw new EOFException("Content runs past the end of the data");
        }
        byte[] content = new byte[length];
        System.arraycopy(data, offset, content, 0, length);
        offset += length;
        return content;
    }

    /** Two's-complement INTEGER or ENUMERATED content. */
    BigInteger readInteger(int length) throws Asn1Exception, IOException {
        if (length == 0) {
            throw new Asn1InvalidLengthException();
        }
        return new BigInteger(readBytes(length));
    }

    /** True when the next octets are end-of-contents (00 00) or the data is used up. */
    boolean peekEoc() {
        return offset >= data.length || (offset + 1 < data.length && data[offset] == 0 && data[offset + 1] == 0);
    }

    private int readByte() throws EOFException {
        if (offset >= data.length) {
            throw new EOFException("Unexpected end of ASN.1 data");
        }
        return data[offset++] & 0xFF;
    }
}

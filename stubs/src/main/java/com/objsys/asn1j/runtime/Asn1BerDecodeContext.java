// Replacement of the ASN.1 runtime's decode context: bounds the elements of one constructed value,
// by its definite length or, for the indefinite form (-9999), by the end-of-contents octets.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public class Asn1BerDecodeContext {

    private final Asn1BerDecodeBuffer buffer;
    private final int start;
    private final int length;

    public Asn1BerDecodeContext(Asn1BerDecodeBuffer buffer, int length) throws Asn1Exception, IOException {
        if (length < 0 && length != Asn1BerDecodeBuffer.INDEFINITE) {
            throw new Asn1InvalidLengthException();
        }
        this.buffer = buffer;
        this.start = buffer.getByteCount();
        this.length = length;
    }

    /** True when the content is used up (the end-of-contents octets are left for the caller). */
    public boolean expired() {
        if (length == Asn1BerDecodeBuffer.INDEFINITE) {
            return buffer.peekEoc();
        }
        return buffer.getByteCount() - start >= length;
    }

    /**
     * When the next element inside the bounds has the given tag, consumes its identifier and length
     * (if advance), stores its content length in elemLen and returns true; otherwise consumes nothing.
     */
    public boolean matchElemTag(short tagClass, short form, int idCode, IntHolder elemLen, boolean advance)
            throws Asn1Exception, IOException {
        if (expired() || !buffer.peekTag().equals(tagClass, form, idCode)) {
            return false;
        }
        if (advance) {
            buffer.readTag();
            elemLen.value = buffer.readLength();
            if (elemLen.value == Asn1BerDecodeBuffer.INDEFINITE && form != Asn1Tag.CONS) {
                throw new Asn1Exception("Indefinite length in a primitive element");
            }
            if (length != Asn1BerDecodeBuffer.INDEFINITE && elemLen.value > start + length - buffer.getByteCount()) {
                throw new Asn1InvalidLengthException();
            }
        }
        return true;
    }
}

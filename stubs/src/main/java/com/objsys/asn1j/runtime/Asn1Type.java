// Replacement of the ASN.1 runtime's base type: every value decodes itself from a BER reader and
// encodes itself backwards into a BER writer; explicit means with its own identifier and length.
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.io.PrintStream;

public abstract class Asn1Type {

    public void decode(Asn1BerDecodeBuffer buffer) throws Asn1Exception, IOException {
        decode(buffer, true, 0);
    }

    public abstract void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException;

    public int encode(Asn1BerEncodeBuffer buffer) throws Asn1Exception {
        return encode(buffer, true);
    }

    public abstract int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception;

    public void print(PrintStream out, String varName, int level) {
        indent(out, level);
        out.println(varName + " = " + this);
    }

    protected void indent(PrintStream out, int level) {
        for (int i = 0; i < level; i++) {
            out.print("   ");
        }
    }

    /** Reads a header, checks it against the tag and returns its content length (-9999: indefinite). */
    protected int matchTag(Asn1BerDecodeBuffer buffer, Asn1Tag tag) throws Asn1Exception, IOException {
        return buffer.matchTag(tag);
    }

    /** Content octets of a primitive value: the caller's length, or the one after its own tag. */
    byte[] readContent(Asn1BerDecodeBuffer buffer, Asn1Tag tag, boolean explicit, int length)
            throws Asn1Exception, IOException {
        return buffer.readBytes(explicit ? matchTag(buffer, tag) : length);
    }

    /** Writes the content octets of a primitive value and, if explicit, its tag; returns the bytes written. */
    int writeContent(Asn1BerEncodeBuffer buffer, Asn1Tag tag, boolean explicit, byte[] content) throws Asn1Exception {
        buffer.copy(content);
        int len = content.length;
        return explicit ? len + buffer.encodeTagAndLength(tag, len) : len;
    }
}

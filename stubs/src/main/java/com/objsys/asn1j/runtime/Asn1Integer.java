// Replacement of the ASN.1 runtime's INTEGER held as a long (content: minimal two's complement).
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.math.BigInteger;

public class Asn1Integer extends Asn1Type {

    public static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 2);

    public long value;

    public Asn1Integer() {
    }

    public Asn1Integer(long value) {
        this.value = value;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        BigInteger v = buffer.readInteger(explicit ? matchTag(buffer, TAG) : implicitLength);
        if (v.bitLength() > 63) {
            throw new Asn1Exception("INTEGER does not fit in a long: " + v);
        }
        value = v.longValue();
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContent(buffer, TAG, explicit, BigInteger.valueOf(value).toByteArray());
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}

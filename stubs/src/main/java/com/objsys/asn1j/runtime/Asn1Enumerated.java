// Replacement of the ASN.1 runtime's ENUMERATED (content: minimal two's complement of an int).
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.math.BigInteger;

public class Asn1Enumerated extends Asn1Type {

    public static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 10);

    public int value;

    public Asn1Enumerated() {
    }

    public Asn1Enumerated(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        value = buffer.decodeEnumValue(TAG, explicit, implicitLength);
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContent(buffer, TAG, explicit, BigInteger.valueOf(value).toByteArray());
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}

// Replacement of the ASN.1 runtime's NumericString (digits and space, one octet each).
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Asn1NumericString extends Asn1Type {

    public static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 18);

    public String value;

    public Asn1NumericString() {
    }

    public Asn1NumericString(String value) {
        this.value = value;
    }

    public int getLength() {
        return value.length();
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        value = new String(readContent(buffer, TAG, explicit, implicitLength), StandardCharsets.US_ASCII);
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContent(buffer, TAG, explicit, value.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public String toString() {
        return value;
    }
}

// Replacement of the ASN.1 runtime's UTF8String (UTF-8 text; its length counts characters).
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Asn1UTF8String extends Asn1Type {

    public static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 12);

    public String value;

    public Asn1UTF8String() {
    }

    public Asn1UTF8String(String value) {
        this.value = value;
    }

    public int getLength() {
        return value.codePointCount(0, value.length());
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        value = new String(readContent(buffer, TAG, explicit, implicitLength), StandardCharsets.UTF_8);
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContent(buffer, TAG, explicit, value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return value;
    }
}

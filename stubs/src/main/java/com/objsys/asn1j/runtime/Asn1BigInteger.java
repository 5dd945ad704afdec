// Replacement of the ASN.1 runtime's INTEGER of any size (e.g. certificate serial numbers).
package com.objsys.asn1j.runtime;

import java.io.IOException;
import java.math.BigInteger;

public class Asn1BigInteger extends Asn1Type {

    public BigInteger value;

    public Asn1BigInteger() {
    }

    public Asn1BigInteger(BigInteger value) {
        this.value = value;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        value = buffer.readInteger(explicit ? matchTag(buffer, Asn1Integer.TAG) : implicitLength);
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        return writeContent(buffer, Asn1Integer.TAG, explicit, value.toByteArray());
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

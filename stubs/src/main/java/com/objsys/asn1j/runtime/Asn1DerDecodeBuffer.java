// Replacement of the ASN.1 runtime's DER reader: the BER reader without the indefinite length form.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public class Asn1DerDecodeBuffer extends Asn1BerDecodeBuffer {

    public Asn1DerDecodeBuffer(byte[] data) {
        super(data);
    }

    @Override
    int readLength() throws Asn1Exception, IOException {
        int length = super.readLength();
        if (length == INDEFINITE) {
            throw new Asn1Exception("DER forbids the indefinite length form");
        }
        return length;
    }
}

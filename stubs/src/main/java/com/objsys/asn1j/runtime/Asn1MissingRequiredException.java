// Replacement of the ASN.1 runtime's error for a required SEQUENCE element that is absent.
package com.objsys.asn1j.runtime;

public class Asn1MissingRequiredException extends Asn1Exception {

    public Asn1MissingRequiredException(Asn1BerDecodeBuffer buffer) {
        super("Missing required element at offset " + buffer.getByteCount());
    }
}

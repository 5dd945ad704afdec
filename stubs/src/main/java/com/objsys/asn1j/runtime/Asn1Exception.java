// Replacement of the ASN.1 runtime's base exception: every BER/DER decoding or encoding error.
package com.objsys.asn1j.runtime;

public class Asn1Exception extends Exception {

    public Asn1Exception() {
        super();
    }

    public Asn1Exception(String message) {
        super(message);
    }
}

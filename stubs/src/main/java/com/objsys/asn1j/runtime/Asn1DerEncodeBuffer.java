// Replacement of the ASN.1 runtime's DER writer. The BER writer already emits definite, minimal
// lengths only, so DER needs nothing more from it.
package com.objsys.asn1j.runtime;

public class Asn1DerEncodeBuffer extends Asn1BerEncodeBuffer {

    public Asn1DerEncodeBuffer() {
    }
}

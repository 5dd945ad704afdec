// Replacement of the ASN.1 runtime's error for a SEQUENCE element repeated or out of order.
package com.objsys.asn1j.runtime;

public class Asn1SeqOrderException extends Asn1Exception {

    public Asn1SeqOrderException() {
        super("Sequence element out of order");
    }
}

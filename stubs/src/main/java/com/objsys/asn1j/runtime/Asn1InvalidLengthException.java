// Replacement of the ASN.1 runtime's error for a length that does not fit the data or the value.
package com.objsys.asn1j.runtime;

public class Asn1InvalidLengthException extends Asn1Exception {

    public Asn1InvalidLengthException() {
        super("Invalid length");
    }
}

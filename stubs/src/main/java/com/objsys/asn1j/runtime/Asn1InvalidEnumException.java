// Replacement of the ASN.1 runtime's error for an ENUMERATED value outside its enumeration.
package com.objsys.asn1j.runtime;

public class Asn1InvalidEnumException extends Asn1Exception {

    public Asn1InvalidEnumException(long value) {
        super("Invalid enumerated value: " + value);
    }
}

// Replacement of the ASN.1 runtime's constraint violation error (a value or size outside its bound).
package com.objsys.asn1j.runtime;

public class Asn1ConsVioException extends Asn1Exception {

    public Asn1ConsVioException(String name, long value) {
        super("Constraint violated: " + name + " = " + value);
    }
}

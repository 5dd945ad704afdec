// Replacement of the ASN.1 runtime's int out-parameter (element lengths from matchElemTag).
package com.objsys.asn1j.runtime;

public class IntHolder {

    public int value;

    public IntHolder() {
    }
}

// Replaces the e-signature API's ValidationResultType: outcome of one check or one signature.
package tr.gov.norverix.uekae.esya.api.signature;

public enum ValidationResultType {
    VALID,
    INVALID,
    INCOMPLETE
}

// Replaces the e-signature API's SignatureFormat: the signature formats SignatureFactory reads.
package tr.gov.norverix.uekae.esya.api.signature;

public enum SignatureFormat {
    CAdES,
    PAdES
}

// Replaces the e-signature API's Signature: one signature of a container (PAdESSignature implements it).
package tr.gov.norverix.uekae.esya.api.signature;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public interface Signature {

    ECertificate getSignerCertificate();

    /** Raises the signature to aType, adding only what it lacks (time stamps, validation data). */
    void upgrade(SignatureType aType) throws SignatureException;

    /** Adds an archive time stamp over the signature and what it holds. */
    void addArchiveTimestamp() throws SignatureException, CMSSignatureException;
}

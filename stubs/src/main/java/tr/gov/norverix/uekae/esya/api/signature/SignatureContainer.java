// Replaces the e-signature API's SignatureContainer: a document with its signatures (PAdESContainer implements it).
package tr.gov.norverix.uekae.esya.api.signature;

import java.io.OutputStream;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public interface SignatureContainer {

    /** The signatures, in the order they were made. */
    List<Signature> getSignatures();

    /** A new signature of aSigningCert; it joins the container when it is signed. */
    Signature createSignature(ECertificate aSigningCert) throws SignatureException;

    /** Validates every signature. */
    ContainerValidationResult verifyAll() throws SignatureException;

    /** Writes the container with every change made. */
    void write(OutputStream aOut) throws SignatureException;
}

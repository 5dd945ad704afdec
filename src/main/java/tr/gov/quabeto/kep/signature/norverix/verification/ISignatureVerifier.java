/*
 * Common contract for the verifiers: verify returns a SignatureVerificationResult or throws
 * KepVerificationException, and accessors expose the signer certificate and the signatures.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.signature.Signature;

public interface ISignatureVerifier {

    public SignatureVerificationResult verify() throws KepVerificationException;

    public ECertificate getSignerCertificate();

    public List<Signature> getSignatures();

}

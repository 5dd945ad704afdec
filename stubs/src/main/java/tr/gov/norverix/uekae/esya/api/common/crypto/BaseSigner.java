// Replaces the e-signature API's signer abstraction (api.common.crypto.BaseSigner): signs bytes with a private key.
package tr.gov.norverix.uekae.esya.api.common.crypto;

import java.security.spec.AlgorithmParameterSpec;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public interface BaseSigner {

    /** Signs the data (for CMS: the DER of the signed attributes) with the algorithm named below. */
    byte[] sign(byte[] data) throws ESYAException;

    /** Signature algorithm name as SignatureAlg.fromName takes it, e.g. "RSA-with-SHA256". */
    String getSignatureAlgorithmStr();

    /** Parameters of the algorithm (RSA-PSS), or null. */
    AlgorithmParameterSpec getAlgorithmParameterSpec();
}

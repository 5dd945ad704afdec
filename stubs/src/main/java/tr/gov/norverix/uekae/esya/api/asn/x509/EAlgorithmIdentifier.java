// Replaces the e-signature API's AlgorithmIdentifier wrapper (api.asn.x509.EAlgorithmIdentifier), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class EAlgorithmIdentifier {

    private final AlgorithmIdentifier algorithmIdentifier;

    public EAlgorithmIdentifier(AlgorithmIdentifier algorithmIdentifier) {
        this.algorithmIdentifier = algorithmIdentifier;
    }

    /** The BouncyCastle value. */
    public AlgorithmIdentifier toASN1() {
        return algorithmIdentifier;
    }
}

// Replaces the e-signature API's generated ASN.1 class AlgorithmIdentifier (X.509), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.x509;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.common.OID;
import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class AlgorithmIdentifier extends BcAsn1Type {

    /** The algorithm without parameters. */
    public AlgorithmIdentifier(int[] algorithm) {
        super(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(new ASN1ObjectIdentifier(new OID(algorithm).toString())));
    }
}

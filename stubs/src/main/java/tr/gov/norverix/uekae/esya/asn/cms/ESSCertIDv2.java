// Replaces the e-signature API's generated ASN.1 class ESSCertIDv2 (ESS, RFC 5035), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.objsys.asn1j.runtime.Asn1OctetString;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class ESSCertIDv2 extends BcAsn1Type {

    /** A null hashAlgorithm is the DEFAULT (SHA-256) and left out; a null issuerSerial is absent. */
    public ESSCertIDv2(tr.gov.norverix.uekae.esya.asn.x509.AlgorithmIdentifier hashAlgorithm, Asn1OctetString certHash,
            IssuerSerial issuerSerial) {
        super(new org.bouncycastle.asn1.ess.ESSCertIDv2(
                hashAlgorithm == null ? null : AlgorithmIdentifier.getInstance(hashAlgorithm.toASN1()), certHash.value,
                issuerSerial == null ? null : org.bouncycastle.asn1.x509.IssuerSerial.getInstance(issuerSerial.toASN1())));
    }
}

// Replaces the e-signature API's generated ASN.1 class SigningCertificateV2 (ESS, RFC 5035), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class SigningCertificateV2 extends BcAsn1Type {

    /** policies may be null (absent). */
    public SigningCertificateV2(_SeqOfESSCertIDv2 certs, _SeqOfPolicyInformation policies) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(certs.toASN1());
        if (policies != null) {
            v.add(policies.toASN1());
        }
        setASN1(new DERSequence(v));
    }
}

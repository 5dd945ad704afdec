// Replaces the e-signature API's generated ASN.1 class _SeqOfESSCertIDv2 (SEQUENCE OF ESSCertIDv2), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class _SeqOfESSCertIDv2 extends BcAsn1Type {

    /** The elements in array order; an empty array gives an empty sequence. */
    public _SeqOfESSCertIDv2(ESSCertIDv2[] elements) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (ESSCertIDv2 element : elements) {
            v.add(element.toASN1());
        }
        setASN1(new DERSequence(v));
    }
}

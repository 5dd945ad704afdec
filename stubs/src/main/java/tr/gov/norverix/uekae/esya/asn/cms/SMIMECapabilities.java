// Replaces the e-signature API's generated ASN.1 class SMIMECapabilities (S/MIME, RFC 8551), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class SMIMECapabilities extends BcAsn1Type {

    /** The capabilities in array order (the order of preference). */
    public SMIMECapabilities(SMIMECapability[] elements) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (SMIMECapability element : elements) {
            v.add(element.toASN1());
        }
        setASN1(new DERSequence(v));
    }
}

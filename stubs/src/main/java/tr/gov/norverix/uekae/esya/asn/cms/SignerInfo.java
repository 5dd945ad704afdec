// Replaces the e-signature API's generated ASN.1 class SignerInfo (CMS SignerInfo, RFC 5652), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Encodable;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class SignerInfo extends BcAsn1Type {

    /** No value yet: the matching E-wrapper starts empty. */
    public SignerInfo() {
    }

    public SignerInfo(ASN1Encodable value) {
        super(value);
    }
}

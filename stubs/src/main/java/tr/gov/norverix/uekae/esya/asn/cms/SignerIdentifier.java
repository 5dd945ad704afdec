// Replaces the e-signature API's generated ASN.1 class SignerIdentifier (CMS SignerIdentifier, RFC 5652), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Encodable;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class SignerIdentifier extends BcAsn1Type {

    /** No value yet: the matching E-wrapper starts empty. */
    public SignerIdentifier() {
    }

    public SignerIdentifier(ASN1Encodable value) {
        super(value);
    }
}

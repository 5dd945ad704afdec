// Replaces the e-signature API's generated ASN.1 class CompleteRevocationRefs (CAdES CompleteRevocationRefs, RFC 5126), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Encodable;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class CompleteRevocationRefs extends BcAsn1Type {

    public CompleteRevocationRefs(ASN1Encodable value) {
        super(value);
    }
}

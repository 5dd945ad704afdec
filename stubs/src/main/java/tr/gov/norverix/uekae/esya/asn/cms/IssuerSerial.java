// Replaces the e-signature API's generated ASN.1 class IssuerSerial (ESS IssuerSerial, RFC 5035), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Encodable;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class IssuerSerial extends BcAsn1Type {

    public IssuerSerial(ASN1Encodable value) {
        super(value);
    }
}

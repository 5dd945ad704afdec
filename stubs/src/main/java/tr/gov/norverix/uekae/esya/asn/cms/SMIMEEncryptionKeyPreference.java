// Replaces the e-signature API's generated ASN.1 class SMIMEEncryptionKeyPreference (S/MIME CHOICE, RFC 8551),
// as a BouncyCastle value; only the issuerAndSerialNumber [0] alternative is set.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERTaggedObject;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class SMIMEEncryptionKeyPreference extends BcAsn1Type {

    private IssuerAndSerialNumber issuerAndSerialNumber;

    /** No alternative chosen yet: encoding it fails. */
    public SMIMEEncryptionKeyPreference() {
    }

    public void set_issuerAndSerialNumber(IssuerAndSerialNumber value) {
        issuerAndSerialNumber = value;
    }

    @Override
    public ASN1Encodable toASN1() {
        ASN1Encodable ias = issuerAndSerialNumber == null ? null : issuerAndSerialNumber.toASN1();
        return ias == null ? super.toASN1() : new DERTaggedObject(false, 0, ias);
    }
}

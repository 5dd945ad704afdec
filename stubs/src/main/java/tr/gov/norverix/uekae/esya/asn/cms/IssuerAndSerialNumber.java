// Replaces the e-signature API's generated ASN.1 class IssuerAndSerialNumber (CMS, RFC 5652), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;

import com.objsys.asn1j.runtime.Asn1BigInteger;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;
import tr.gov.norverix.uekae.esya.asn.x509.Name;

public class IssuerAndSerialNumber extends BcAsn1Type {

    public Name issuer;
    public Asn1BigInteger serialNumber;

    public IssuerAndSerialNumber() {
    }

    @Override
    public ASN1Encodable toASN1() {
        return issuer == null || serialNumber == null ? null
                : new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(X500Name.getInstance(issuer.toASN1()), serialNumber.value);
    }

    @Override
    protected void setASN1(ASN1Primitive value) {
        org.bouncycastle.asn1.cms.IssuerAndSerialNumber ias = org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(value);
        issuer = new Name(ias.getName());
        serialNumber = new Asn1BigInteger(ias.getSerialNumber().getValue());
    }
}

// Replaces the e-signature API's CMS IssuerAndSerialNumber wrapper (api.asn.cms.EIssuerAndSerialNumber).
package tr.gov.norverix.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public class EIssuerAndSerialNumber {

    private final IssuerAndSerialNumber issuerAndSerialNumber;

    /** The issuer and serial number of the certificate. */
    public EIssuerAndSerialNumber(ECertificate certificate) {
        issuerAndSerialNumber = new IssuerAndSerialNumber(certificate.toASN1());
    }

    /** The BouncyCastle value. */
    public IssuerAndSerialNumber toASN1() {
        return issuerAndSerialNumber;
    }
}

// Replaces the e-signature API's CMS CertificateChoices wrapper (api.asn.cms.ECertificateChoices).
package tr.gov.norverix.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.ASN1Encodable;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public class ECertificateChoices {

    private final ASN1Encodable choice;

    public ECertificateChoices(ECertificate certificate) {
        this(certificate.toASN1());
    }

    ECertificateChoices(ASN1Encodable choice) {
        this.choice = choice;
    }

    /** The BouncyCastle value: a Certificate, or a tagged other choice. */
    public ASN1Encodable toASN1() {
        return choice;
    }
}

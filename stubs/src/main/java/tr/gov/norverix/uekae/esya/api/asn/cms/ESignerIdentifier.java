// Replaces the e-signature API's CMS SignerIdentifier wrapper (api.asn.cms.ESignerIdentifier).
package tr.gov.norverix.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.cms.SignerIdentifier;

public class ESignerIdentifier {

    private SignerIdentifier signerIdentifier;

    /** Starts with the value of the given SignerIdentifier, or empty. */
    public ESignerIdentifier(tr.gov.norverix.uekae.esya.asn.cms.SignerIdentifier sid) {
        signerIdentifier = sid.toASN1() == null ? null : SignerIdentifier.getInstance(sid.toASN1());
    }

    public void setIssuerAndSerialNumber(EIssuerAndSerialNumber issuerAndSerialNumber) {
        signerIdentifier = new SignerIdentifier(issuerAndSerialNumber.toASN1());
    }

    /** The BouncyCastle value; null while unset. */
    public SignerIdentifier toASN1() {
        return signerIdentifier;
    }
}

// Replaces the e-signature API's SigningCertificateV2Attr: ESSCertIDv2 of P_SIGNING_CERTIFICATE hashed with P_DIGEST_ALGORITHM (RFC 5035).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public class SigningCertificateV2Attr extends AttributeValue {

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_signingCertificateV2;
    }

    @Override
    public boolean isSigned() {
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        ECertificate cert = param(AllEParameters.P_SIGNING_CERTIFICATE);
        DigestAlg digestAlg = param(AllEParameters.P_DIGEST_ALGORITHM);
        org.bouncycastle.asn1.x509.Certificate bcCert = cert.toASN1();
        IssuerSerial issuerSerial = new IssuerSerial(new GeneralNames(new GeneralName(bcCert.getIssuer())),
                bcCert.getSerialNumber().getValue());
        // ESSCertIDv2 leaves the hash algorithm out when it is SHA-256, its default.
        ESSCertIDv2 certId = new ESSCertIDv2(CMSUtil.toAlgorithmIdentifier(digestAlg),
                AttributeUtil.createOtherHashValue(cert.getEncoded(), digestAlg), issuerSerial);
        _setValue(new SigningCertificateV2(new ESSCertIDv2[]{certId}));
    }
}

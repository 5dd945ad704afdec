// Internal helper of this replacement of the e-signature API's CMS part: algorithms, attributes and certificate
// validation between its types and BouncyCastle's.
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Calendar;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateValidation;
import tr.gov.norverix.uekae.esya.api.certificate.validation.ValidationSystem;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.norverix.uekae.esya.api.crypto.util.DigestUtil;

public final class CMSUtil {

    private CMSUtil() {
    }

    public static AlgorithmIdentifier toAlgorithmIdentifier(DigestAlg aAlg) {
        return aAlg.toAlgorithmIdentifier().toASN1();
    }

    /** The digest algorithm of the given OID, or null when it is not one of DigestAlg's. */
    public static DigestAlg toDigestAlg(ASN1ObjectIdentifier aOid) {
        for (DigestAlg alg : DigestAlg.values()) {
            if (toAlgorithmIdentifier(alg).getAlgorithm().equals(aOid)) {
                return alg;
            }
        }
        return null;
    }

    private static SignatureAlg signatureAlgOf(BaseSigner aSigner) throws CMSSignatureException {
        SignatureAlg alg = SignatureAlg.fromName(aSigner.getSignatureAlgorithmStr());
        if (alg == null) {
            throw new CMSSignatureException("Bilinmeyen imza algoritması: " + aSigner.getSignatureAlgorithmStr());
        }
        return alg;
    }

    /** The digest the signer hashes with: the PSS parameters' when it has them, else its algorithm's. */
    public static DigestAlg digestAlgOf(BaseSigner aSigner) throws CMSSignatureException {
        AlgorithmParameterSpec spec = aSigner.getAlgorithmParameterSpec();
        SignatureAlg alg = signatureAlgOf(aSigner);
        if (alg == SignatureAlg.RSA_PSS && spec instanceof PSSParameterSpec) {
            return DigestAlg.fromName(((PSSParameterSpec) spec).getDigestAlgorithm());
        }
        return alg.getDigestAlg();
    }

    /** The signatureAlgorithm field of a SignerInfo made by aSigner. */
    public static AlgorithmIdentifier signatureAlgorithm(BaseSigner aSigner) throws CMSSignatureException {
        return signatureAlgOf(aSigner).toAlgorithmIdentifier(aSigner.getAlgorithmParameterSpec()).toASN1();
    }

    public static byte[] digest(DigestAlg aAlg, byte[] aData) throws CMSSignatureException {
        try {
            return DigestUtil.digest(aAlg, aData);
        } catch (Exception e) {
            throw new CMSSignatureException("Özet alınamadı: " + aAlg, e);
        }
    }

    public static Attribute toBC(EAttribute aAttribute) {
        return aAttribute.toASN1();
    }

    public static EAttribute toEAttribute(Attribute aAttribute) {
        return new EAttribute(aAttribute);
    }

    /** Validates aCert at aTime under aPolicy (a ValidationPolicy) through the certificate validation part. */
    public static CertificateStatusInfo validateCertificate(ECertificate aCert, Object aPolicy, Calendar aTime) throws CMSSignatureException {
        if (aPolicy == null) {
            throw new NullParameterException(EParameters.P_CERT_VALIDATION_POLICY);
        }
        try {
            ValidationSystem vs = CertificateValidation.createValidationSystem((ValidationPolicy) aPolicy);
            vs.setBaseValidationTime(aTime);
            return CertificateValidation.validateCertificate(vs, aCert);
        } catch (Exception e) {
            throw new CMSSignatureException("İmzacı sertifikası doğrulanamadı: " + e.getMessage(), e);
        }
    }
}

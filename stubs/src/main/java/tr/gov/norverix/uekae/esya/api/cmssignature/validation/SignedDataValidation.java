// Replaces the e-signature API's SignedDataValidation: checks every signer of a CMS SignedData with BouncyCastle
// (signature value, message digest against the encapsulated or P_EXTERNAL_CONTENT content, signing certificate
// attribute) and validates the signer certificate at the signing time under P_CERT_VALIDATION_POLICY.
package tr.gov.norverix.uekae.esya.api.cmssignature.validation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.check.CheckerResult;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

public class SignedDataValidation {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final String SIGNATURE = "İmza değeri kontrolü";
    private static final String DIGEST = "Mesaj özeti kontrolü";
    private static final String SIGNING_CERT = "İmzacı sertifikası özniteliği kontrolü";
    private static final String CERTIFICATE = "İmzacı sertifikası doğrulama";

    public SignedDataValidationResult verify(byte[] aSignedData, Map<String, Object> aParams) throws CMSSignatureException {
        BaseSignedData signedData = new BaseSignedData(aSignedData);
        try {
            CMSSignedData cms = new CMSSignedData(aSignedData);
            ISignable content;
            if (signedData.isExternalContent()) {
                content = (ISignable) aParams.get(EParameters.P_EXTERNAL_CONTENT);
                if (content == null) {
                    throw new NullParameterException(EParameters.P_EXTERNAL_CONTENT + " (ayrık imzanın içeriği)");
                }
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                cms.getSignedContent().write(out);
                content = new SignableByteArray(out.toByteArray());
            }
            Map<ASN1ObjectIdentifier, byte[]> hashes = new HashMap<>();
            for (AlgorithmIdentifier algId : cms.getDigestAlgorithmIDs()) {
                DigestAlg alg = CMSUtil.toDigestAlg(algId.getAlgorithm());
                if (alg != null) {
                    hashes.put(algId.getAlgorithm(), content.getMessageDigest(alg));
                }
            }
            CMSSignedData withHashes = new CMSSignedData(hashes, aSignedData);
            List<SignatureValidationResult> results = new ArrayList<>();
            for (SignerInformation signer : withHashes.getSignerInfos().getSigners()) {
                results.add(verifySigner(withHashes, signer, aParams));
            }
            return new SignedDataValidationResult(results);
        } catch (CMSSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new CMSSignatureException("İmzalı veri doğrulanamadı: " + e.getMessage(), e);
        }
    }

    private SignatureValidationResult verifySigner(CMSSignedData aCms, SignerInformation aSigner, Map<String, Object> aParams) throws Exception {
        @SuppressWarnings("unchecked")
        Collection<X509CertificateHolder> matches = aCms.getCertificates().getMatches(aSigner.getSID());
        if (matches.isEmpty()) {
            SignatureValidationResult result = new SignatureValidationResult(null);
            result.add(new CheckerResult(SIGNATURE, ValidationResultType.INVALID, "İmzacının sertifikası imzalı verinin içinde bulunamadı"));
            return result;
        }
        X509CertificateHolder holder = matches.iterator().next();
        ECertificate certificate = new ECertificate(holder.getEncoded());
        SignatureValidationResult result = new SignatureValidationResult(certificate);
        try {
            boolean valid = aSigner.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(holder));
            result.add(new CheckerResult(DIGEST, ValidationResultType.VALID, "İmzalı içeriğin özeti imzadaki özetle aynı"));
            result.add(new CheckerResult(SIGNATURE, valid ? ValidationResultType.VALID : ValidationResultType.INVALID,
                    valid ? "İmza değeri doğrulandı" : "İmza değeri imzacının açık anahtarıyla doğrulanamadı"));
        } catch (CMSSignerDigestMismatchException e) {
            result.add(new CheckerResult(DIGEST, ValidationResultType.INVALID, "İmzalı içeriğin özeti imzadaki özetle uyuşmuyor"));
        } catch (Exception e) {
            result.add(new CheckerResult(SIGNATURE, ValidationResultType.INVALID, "İmza değeri doğrulanamadı: " + e.getMessage()));
        }
        result.add(checkSigningCertificate(aSigner, holder));

        Object policy = aParams.get(EParameters.P_CERT_VALIDATION_POLICY);
        if (policy == null) {
            result.add(new CheckerResult(CERTIFICATE, ValidationResultType.INCOMPLETE, "Sertifika doğrulama politikası verilmedi"));
        } else {
            Calendar time = Calendar.getInstance();
            Attribute signingTime = aSigner.getSignedAttributes() == null ? null : aSigner.getSignedAttributes().get(CMSAttributes.signingTime);
            if (signingTime != null) {
                time.setTime(Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate());
            }
            CertificateStatusInfo info = CMSUtil.validateCertificate(certificate, policy, time);
            result.setCertificateStatusInfo(info);
            boolean valid = info.getCertificateStatus() == CertificateStatus.VALID;
            result.add(new CheckerResult(CERTIFICATE, valid ? ValidationResultType.VALID : ValidationResultType.INVALID,
                    valid ? "Sertifika geçerli" : "Sertifika geçerli değil: " + info.getCertificateStatus() + " " + info.getDetailedMessage()));
        }
        return result;
    }

    /** The signing certificate v2 (or v1) attribute must name the certificate the signature was checked with. */
    private CheckerResult checkSigningCertificate(SignerInformation aSigner, X509CertificateHolder aCert) throws Exception {
        Attribute v2 = aSigner.getSignedAttributes() == null ? null : aSigner.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
        Attribute v1 = aSigner.getSignedAttributes() == null ? null : aSigner.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificate);
        byte[] expected;
        AlgorithmIdentifier hashAlg;
        if (v2 != null) {
            ESSCertIDv2 id = SigningCertificateV2.getInstance(v2.getAttrValues().getObjectAt(0)).getCerts()[0];
            expected = id.getCertHash();
            hashAlg = id.getHashAlgorithm();
        } else if (v1 != null) {
            ESSCertID id = SigningCertificate.getInstance(v1.getAttrValues().getObjectAt(0)).getCerts()[0];
            expected = id.getCertHash();
            hashAlg = new DefaultDigestAlgorithmIdentifierFinder().find("SHA-1");
        } else {
            return new CheckerResult(SIGNING_CERT, ValidationResultType.INVALID, "İmzada imzacı sertifikası özniteliği (signing certificate) yok");
        }
        DigestAlg alg = CMSUtil.toDigestAlg(hashAlg.getAlgorithm());
        boolean same = alg != null && Arrays.equals(expected, CMSUtil.digest(alg, aCert.getEncoded()));
        return new CheckerResult(SIGNING_CERT, same ? ValidationResultType.VALID : ValidationResultType.INVALID,
                same ? "Öznitelikteki sertifika özeti imzacı sertifikasının özeti" : "Öznitelikteki sertifika özeti imzacı sertifikasıyla uyuşmuyor");
    }
}

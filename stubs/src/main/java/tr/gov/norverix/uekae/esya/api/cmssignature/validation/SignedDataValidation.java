// Replaces the e-signature API's SignedDataValidation: checks every signer of a CMS SignedData with BouncyCastle
// (signature value, message digest against the encapsulated or P_EXTERNAL_CONTENT content, signing certificate
// attribute), each time stamp of its unsigned attributes (signature, ES-X and archive time-stamps: the token's
// signature and TSA certificate, its imprint against the data it covers, see TimeStampUtil), validates the signer
// certificate under P_CERT_VALIDATION_POLICY at the first signature time-stamp's time (else the signing time), and
// checks that the complete certificate and revocation references name data at hand: the certificate and revocation
// values when the signature has them (CAdES-X-L), else the SignedData's and the validation's.
package tr.gov.norverix.uekae.esya.api.cmssignature.validation;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.esf.CompleteRevocationRefs;
import org.bouncycastle.asn1.esf.CrlOcspRef;
import org.bouncycastle.asn1.esf.CrlValidatedID;
import org.bouncycastle.asn1.esf.OcspResponsesID;
import org.bouncycastle.asn1.esf.RevocationValues;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.OtherCertID;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.tsp.TimeStampToken;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.TimeStampUtil;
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
    private static final String REFERENCES = "Sertifika ve iptal referansları kontrolü";
    private static final ASN1ObjectIdentifier ARCHIVE_V2 = PKCSObjectIdentifiers.id_aa.branch("48");
    private static final Map<ASN1ObjectIdentifier, String> STAMPS = Map.of(
            PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, "İmza zaman damgası kontrolü",
            PKCSObjectIdentifiers.id_aa_ets_escTimeStamp, "ES-X Tip 1 zaman damgası kontrolü",
            PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp, "ES-X Tip 2 zaman damgası kontrolü",
            PKCSObjectIdentifiers.id_aa_ets_archiveTimestamp, "Arşiv zaman damgası kontrolü",
            ARCHIVE_V2, "Arşiv zaman damgası (v2) kontrolü");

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
                results.add(verifySigner(withHashes, signer, aParams, content));
            }
            return new SignedDataValidationResult(results);
        } catch (CMSSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new CMSSignatureException("İmzalı veri doğrulanamadı: " + e.getMessage(), e);
        }
    }

    private SignatureValidationResult verifySigner(CMSSignedData aCms, SignerInformation aSigner, Map<String, Object> aParams,
                                                   ISignable aContent) throws Exception {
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
        SignerInfo signerInfo = aSigner.toASN1Structure();
        SignedData signedData = SignedData.getInstance(aCms.toASN1Structure().getContent());
        List<Attribute> unsigned = TimeStampUtil.unsignedAttributes(signerInfo);
        List<CertificateStatusInfo> validations = new ArrayList<>();
        Calendar time = null;
        for (int i = 0; i < unsigned.size(); i++) {
            ASN1ObjectIdentifier type = unsigned.get(i).getAttrType();
            String name = STAMPS.get(type);
            if (name != null) {
                byte[] data = type.equals(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken) ? signerInfo.getEncryptedDigest().getOctets()
                        : type.equals(PKCSObjectIdentifiers.id_aa_ets_escTimeStamp) ? TimeStampUtil.esxData(true, signerInfo, i)
                        : type.equals(PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp) ? TimeStampUtil.esxData(false, signerInfo, i)
                        : TimeStampUtil.archiveData(type.equals(ARCHIVE_V2), signedData, signerInfo, i, aContent);
                Calendar genTime = checkTimeStamp(result, name, unsigned.get(i), data, policy, validations);
                time = time == null && genTime != null && type.equals(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken) ? genTime : time;
            }
        }

        if (policy == null) {
            result.add(new CheckerResult(CERTIFICATE, ValidationResultType.INCOMPLETE, "Sertifika doğrulama politikası verilmedi"));
        } else {
            Attribute signingTime = aSigner.getSignedAttributes() == null ? null : aSigner.getSignedAttributes().get(CMSAttributes.signingTime);
            if (time == null) {
                time = Calendar.getInstance();
                if (signingTime != null) {
                    time.setTime(Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate());
                }
            }
            CertificateStatusInfo info = CMSUtil.validateCertificate(certificate, policy, time);
            validations.add(info);
            result.setCertificateStatusInfo(info);
            boolean valid = info.getCertificateStatus() == CertificateStatus.VALID;
            result.add(new CheckerResult(CERTIFICATE, valid ? ValidationResultType.VALID : ValidationResultType.INVALID,
                    valid ? "Sertifika geçerli" : "Sertifika geçerli değil: " + info.getCertificateStatus() + " " + info.getDetailedMessage()));
        }
        checkReferences(result, unsigned, signedData, validations);
        return result;
    }

    /** Checks a time-stamp attribute over aData (its TSA's validation joins aValidations); the token's time, null when not valid. */
    private Calendar checkTimeStamp(SignatureValidationResult aResult, String aName, Attribute aStamp, byte[] aData, Object aPolicy,
                                    List<CertificateStatusInfo> aValidations) {
        try {
            TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(aStamp.getAttrValues().getObjectAt(0)));
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> tsa = token.getCertificates().getMatches(token.getSID());
            if (tsa.isEmpty()) {
                aResult.add(new CheckerResult(aName, ValidationResultType.INVALID, "Zaman damgasında ZD sunucusunun sertifikası yok"));
                return null;
            }
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(tsa.iterator().next()));
            DigestAlg alg = CMSUtil.toDigestAlg(token.getTimeStampInfo().getMessageImprintAlgOID());
            if (alg == null || !Arrays.equals(token.getTimeStampInfo().getMessageImprintDigest(), CMSUtil.digest(alg, aData))) {
                aResult.add(new CheckerResult(aName, ValidationResultType.INVALID, "Zaman damgasının özeti damgalanan veriyle uyuşmuyor"));
                return null;
            }
            Calendar time = Calendar.getInstance();
            time.setTime(token.getTimeStampInfo().getGenTime());
            String at = " (" + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(time.getTime()) + ")";
            if (aPolicy == null) {
                aResult.add(new CheckerResult(aName, ValidationResultType.INCOMPLETE, "Zaman damgası doğrulandı" + at + "; ZD sertifikası doğrulanmadı (politika yok)"));
                return time;
            }
            CertificateStatusInfo info = CMSUtil.validateCertificate(new ECertificate(tsa.iterator().next().getEncoded()), aPolicy, time);
            aValidations.add(info);
            boolean valid = info.getCertificateStatus() == CertificateStatus.VALID;
            aResult.add(new CheckerResult(aName, valid ? ValidationResultType.VALID : ValidationResultType.INVALID, valid
                    ? "Zaman damgası doğrulandı" + at : "ZD sertifikası geçerli değil: " + info.getCertificateStatus() + " " + info.getDetailedMessage()));
            return valid ? time : null;
        } catch (Exception e) {
            aResult.add(new CheckerResult(aName, ValidationResultType.INVALID, "Zaman damgası doğrulanamadı: " + e.getMessage()));
            return null;
        }
    }

    /**
     * Every complete certificate / revocation reference must name a certificate / CRL or OCSP response at hand:
     * in the certificate and revocation values when the signature has them, else in the SignedData, its time-stamps
     * or the validations of the signer and the TSAs.
     */
    private void checkReferences(SignatureValidationResult aResult, List<Attribute> aUnsigned, SignedData aSignedData,
                                 List<CertificateStatusInfo> aValidations) throws Exception {
        Attribute certRefs = first(aUnsigned, PKCSObjectIdentifiers.id_aa_ets_certificateRefs);
        Attribute revRefs = first(aUnsigned, PKCSObjectIdentifiers.id_aa_ets_revocationRefs);
        Attribute certValues = first(aUnsigned, PKCSObjectIdentifiers.id_aa_ets_certValues);
        Attribute revValues = first(aUnsigned, PKCSObjectIdentifiers.id_aa_ets_revocationValues);
        if (certRefs == null && revRefs == null && certValues == null && revValues == null) {
            return;
        }
        List<byte[]> certs = new ArrayList<>();
        List<byte[]> crls = new ArrayList<>();
        List<byte[]> ocsps = new ArrayList<>();
        for (ASN1Set set : new ASN1Set[]{aSignedData.getCertificates(), aSignedData.getCRLs()}) {
            for (ASN1Encodable e : set == null ? new ASN1Encodable[0] : set.toArray()) {
                (set == aSignedData.getCertificates() ? certs : crls).add(e.toASN1Primitive().getEncoded(ASN1Encoding.DER));
            }
        }
        if (certValues != null || revValues != null) {
            for (ASN1Encodable e : certValues == null ? new ASN1Encodable[0] : ASN1Sequence.getInstance(certValues.getAttrValues().getObjectAt(0)).toArray()) {
                certs.add(e.toASN1Primitive().getEncoded(ASN1Encoding.DER));
            }
            RevocationValues values = revValues == null ? null : RevocationValues.getInstance(revValues.getAttrValues().getObjectAt(0));
            for (CertificateList crl : values == null || values.getCrlVals() == null ? new CertificateList[0] : values.getCrlVals()) {
                crls.add(crl.getEncoded(ASN1Encoding.DER));
            }
            for (BasicOCSPResponse ocsp : values == null || values.getOcspVals() == null ? new BasicOCSPResponse[0] : values.getOcspVals()) {
                ocsps.add(ocsp.getEncoded(ASN1Encoding.DER));
            }
        } else {
            for (Attribute attribute : aUnsigned) {
                if (STAMPS.containsKey(attribute.getAttrType())) {
                    for (X509CertificateHolder cert : new TimeStampToken(ContentInfo.getInstance(attribute.getAttrValues().getObjectAt(0)))
                            .getCertificates().getMatches(null)) {
                        certs.add(cert.getEncoded());
                    }
                }
            }
            for (CertificateStatusInfo info : aValidations) {
                for (ECertificate cert : info.getCertificatePath()) {
                    certs.add(cert.getEncoded());
                }
                for (ECRL crl : info.getCRLs()) {
                    crls.add(crl.getEncoded());
                }
            }
        }
        List<String> missing = new ArrayList<>();
        if (certRefs != null) {
            for (ASN1Encodable e : ASN1Sequence.getInstance(certRefs.getAttrValues().getObjectAt(0))) {
                OtherCertID id = OtherCertID.getInstance(e);
                if (!found(certs, id.getAlgorithmHash(), id.getCertHash())) {
                    missing.add("sertifika " + (id.getIssuerSerial() == null ? "" : id.getIssuerSerial().getSerial().getValue().toString(16)));
                }
            }
        }
        if (revRefs != null) {
            for (CrlOcspRef ref : CompleteRevocationRefs.getInstance(revRefs.getAttrValues().getObjectAt(0)).getCrlOcspRefs()) {
                for (CrlValidatedID id : ref.getCrlids() == null ? new CrlValidatedID[0] : ref.getCrlids().getCrls()) {
                    if (!found(crls, id.getCrlHash().getHashAlgorithm(), id.getCrlHash().getHashValue())) {
                        missing.add("SİL " + (id.getCrlIdentifier() == null ? "" : id.getCrlIdentifier().getCrlIssuer()));
                    }
                }
                for (OcspResponsesID id : ref.getOcspids() == null ? new OcspResponsesID[0] : ref.getOcspids().getOcspResponses()) {
                    if (!found(ocsps, id.getOcspRepHash().getHashAlgorithm(), id.getOcspRepHash().getHashValue())) {
                        missing.add("OCSP yanıtı " + id.getOcspIdentifier().getProducedAt().getTimeString());
                    }
                }
            }
        }
        aResult.add(new CheckerResult(REFERENCES, missing.isEmpty() ? ValidationResultType.VALID : ValidationResultType.INVALID,
                missing.isEmpty() ? "Referanslar eldeki sertifika ve iptal verisiyle eşleşti"
                        : "Referansı eşleşmeyen doğrulama verisi: " + String.join(", ", missing)));
    }

    private static Attribute first(List<Attribute> aAttributes, ASN1ObjectIdentifier aType) {
        return aAttributes.stream().filter(a -> a.getAttrType().equals(aType)).findFirst().orElse(null);
    }

    private static boolean found(List<byte[]> aEncodings, AlgorithmIdentifier aHashAlg, byte[] aHash) throws CMSSignatureException {
        DigestAlg alg = CMSUtil.toDigestAlg(aHashAlg.getAlgorithm());
        for (byte[] encoding : aEncodings) {
            if (alg != null && Arrays.equals(aHash, CMSUtil.digest(alg, encoding))) {
                return true;
            }
        }
        return false;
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

// Replaces the e-signature API's pades.pdfbox.PAdESSignature: one PAdES signature (/SubFilter ETSI.CAdES.detached)
// of a PAdESContainer, on PDFBox and BouncyCastle. Signing embeds a detached CMS over the /ByteRange, made with a
// BaseSigner: signed attributes content-type, message-digest and signing-certificate-v2 (the signing time goes to
// /M), and a signature time stamp when the context asks for it. Levels are reached as PAdES does: ES_T by a
// document time stamp (unless the signature has a time stamp), ES_C..ES_XL by the certificates and CRLs of the
// signer's and the time-stamp authorities' paths in the document security store (/DSS), ES_A by a document time
// stamp over all that. Validation checks the byte range, the CMS, every time stamp and the signer's certificate.
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateValidation;
import tr.gov.norverix.uekae.esya.api.certificate.validation.ValidationSystem;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampInfo;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;

public class PAdESSignature implements Signature {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final PAdESContainer mContainer;
    private ECertificate mCertificate;
    private int[] mByteRange;
    private byte[] mCms;
    private VisibleSignature mVisibleSignature;
    private Calendar mSigningTime;

    /** A new signature of aCertificate, not yet signed. */
    PAdESSignature(PAdESContainer aContainer, ECertificate aCertificate) {
        mContainer = aContainer;
        mCertificate = aCertificate;
    }

    /** A signature read from the PDF: its /ByteRange and /Contents. */
    PAdESSignature(PAdESContainer aContainer, int[] aByteRange, byte[] aCms) {
        mContainer = aContainer;
        mByteRange = aByteRange;
        mCms = aCms;
        try {
            mCertificate = signerCertificate(new CMSSignedData(aCms));
        } catch (Exception e) {
            mCertificate = null;
        }
    }

    @Override
    public ECertificate getSignerCertificate() {
        return mCertificate;
    }

    public void setVisibleSignature(VisibleSignature aVisibleSignature) {
        mVisibleSignature = aVisibleSignature;
    }

    /** The signing time claimed by the signer (the signature dictionary's /M). */
    public void setSigningTime(Calendar aTime) {
        mSigningTime = aTime;
    }

    /** Signs the PDF with aSigner (its key must be the certificate's) and adds the signature to the container. */
    public void sign(BaseSigner aSigner) throws SignatureException {
        if (mByteRange != null) {
            throw new SignatureException("Bu imza zaten atılmış.");
        }
        PDDocument doc = mContainer.load();
        PDSignature sig = new PDSignature();
        sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        sig.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
        sig.setName(mCertificate.getSubject().getCommonNameAttribute());
        if (mSigningTime != null) {
            sig.setSignDate(mSigningTime);
        }
        SignatureOptions options = null;
        try {
            if (mVisibleSignature != null) {
                sig.setLocation(mVisibleSignature.getLocation());
                options = visualSignature(doc);
            }
        } catch (IOException | RuntimeException e) {
            throw new SignatureException("Görünür imza hazırlanamadı: " + e.getMessage(), e);
        }
        mContainer.sign(doc, sig, options, bytes -> mCms = cms(bytes, aSigner));
        List<PAdESContainer.Entry> entries = mContainer.entries();
        mByteRange = entries.get(entries.size() - 1).byteRange;
        mContainer.getSignatures().add(this);
    }

    @Override
    public void upgrade(SignatureType aType) throws SignatureException {
        if (mByteRange == null) {
            throw new SignatureException("İmza atılmadan yükseltilemez.");
        }
        if (aType == SignatureType.ES_BES || aType == SignatureType.ES_EPES) {
            return;
        }
        if (getAllTimestampInfos().isEmpty()) {
            mContainer.addDocumentTimestamp();
        }
        if (aType != SignatureType.ES_T) {
            addValidationData();
        }
        if (aType == SignatureType.ES_A) {
            mContainer.addDocumentTimestamp();
        }
    }

    @Override
    public void addArchiveTimestamp() throws SignatureException {
        mContainer.addDocumentTimestamp();
    }

    /** The signature's time stamps: those in its CMS, then the document time stamps over it, oldest first. */
    public List<TimestampInfo> getAllTimestampInfos() throws SignatureException {
        List<TimestampInfo> infos = new ArrayList<>();
        for (byte[] token : tokens()) {
            infos.add(new TimestampInfo(token));
        }
        return infos;
    }

    /** Validates the signature; the checks made go to aChecks, one a line. */
    ValidationResultType verify(StringBuilder aChecks) {
        try {
            byte[] pdf = mContainer.getPdf();
            byte[] signed = mContainer.signedBytes(mByteRange);
            if (pdf[mByteRange[1]] != '<' || pdf[mByteRange[2] - 1] != '>') {
                return fail(aChecks, "ByteRange yalnız /Contents değerini dışarıda bırakmıyor.");
            }
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed), mCms);
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            if (mCertificate == null) {
                return fail(aChecks, "İmzacı sertifikası imzada yok.");
            }
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC)
                    .build(new X509CertificateHolder(mCertificate.getEncoded())))) {
                return fail(aChecks, "İmza değeri doğrulanamadı.");
            }
            aChecks.append("İmza değeri ve belge özeti doğrulandı.\n");
            Attribute certAttr = signer.getSignedAttributes() == null ? null
                    : signer.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
            ESSCertIDv2 certId = certAttr == null ? null : SigningCertificateV2.getInstance(certAttr.getAttrValues().getObjectAt(0)).getCerts()[0];
            if (certId != null && !MessageDigest.isEqual(certId.getCertHash(), MessageDigest.getInstance(
                    certId.getHashAlgorithm().getAlgorithm().getId(), BC).digest(mCertificate.getEncoded()))) {
                return fail(aChecks, "signing-certificate-v2 özniteliği imzacı sertifikasına uymuyor.");
            }
            Calendar time = null;
            List<ECertificate> tsaCertificates = new ArrayList<>();
            for (PAdESContainer.Entry entry : documentTimestamps()) {
                TimeStampToken token = PAdESContainer.parseToken(entry.contents);
                if (!checkToken(token, mContainer.signedBytes(entry.byteRange), tsaCertificates)) {
                    return fail(aChecks, "Belge zaman damgası doğrulanamadı.");
                }
                time = earlier(time, token);
            }
            for (byte[] bytes : signatureTimestamps(signer)) {
                TimeStampToken token = PAdESContainer.parseToken(bytes);
                if (!checkToken(token, signer.getSignature(), tsaCertificates)) {
                    return fail(aChecks, "İmza zaman damgası doğrulanamadı.");
                }
                time = earlier(time, token);
            }
            aChecks.append(tsaCertificates.size()).append(" zaman damgası doğrulandı.\n");
            Calendar validationTime = time != null ? time : Calendar.getInstance();
            tsaCertificates.add(0, mCertificate);
            for (ECertificate certificate : tsaCertificates) {
                ValidationPolicy policy = policy(certificate);
                if (policy == null) {
                    aChecks.append("Sertifika doğrulama politikası verilmemiş: sertifika doğrulanmadı.\n");
                    return ValidationResultType.INCOMPLETE;
                }
                CertificateStatusInfo info = validate(certificate, policy, validationTime);
                if (info.getCertificateStatus() != CertificateStatus.VALID) {
                    return fail(aChecks, "Sertifika geçersiz: " + certificate.getSubject().stringValue() + ": "
                            + info.getDetailedMessage());
                }
                aChecks.append("Sertifika geçerli: ").append(certificate.getSubject().stringValue()).append('\n');
            }
            return ValidationResultType.VALID;
        } catch (Exception e) {
            return fail(aChecks, "İmza doğrulanamadı: " + e.getMessage());
        }
    }

    private static ValidationResultType fail(StringBuilder aChecks, String aMessage) {
        aChecks.append(aMessage).append('\n');
        return ValidationResultType.INVALID;
    }

    private static Calendar earlier(Calendar aTime, TimeStampToken aToken) {
        Calendar time = Calendar.getInstance();
        time.setTime(aToken.getTimeStampInfo().getGenTime());
        return aTime == null || time.before(aTime) ? time : aTime;
    }

    /** Checks the token's signature with its embedded certificate and its imprint against aData. */
    private static boolean checkToken(TimeStampToken aToken, byte[] aData, List<ECertificate> aTsaCertificates) throws Exception {
        Collection<X509CertificateHolder> matches = aToken.getCertificates().getMatches(aToken.getSID());
        if (matches.isEmpty()) {
            return false;
        }
        X509CertificateHolder tsa = matches.iterator().next();
        aToken.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(tsa));
        byte[] imprint = MessageDigest.getInstance(aToken.getTimeStampInfo().getHashAlgorithm().getAlgorithm().getId(), BC)
                .digest(aData);
        aTsaCertificates.add(new ECertificate(tsa.getEncoded()));
        return MessageDigest.isEqual(imprint, aToken.getTimeStampInfo().getMessageImprintDigest());
    }

    /** Adds the certificates and CRLs of the signer's and the time-stamp authorities' paths to /DSS. */
    private void addValidationData() throws SignatureException {
        List<byte[]> certs = new ArrayList<>();
        List<byte[]> crls = new ArrayList<>();
        List<ECertificate> certificates = new ArrayList<>();
        certificates.add(mCertificate);
        try {
            for (byte[] token : tokens()) {
                TimeStampToken bc = PAdESContainer.parseToken(token);
                for (Object holder : bc.getCertificates().getMatches(bc.getSID())) {
                    certificates.add(new ECertificate(((X509CertificateHolder) holder).getEncoded()));
                }
            }
            for (ECertificate certificate : certificates) {
                ValidationPolicy policy = policy(certificate);
                if (policy == null) {
                    throw new SignatureException("Sertifika doğrulama politikası verilmemiş.");
                }
                CertificateStatusInfo info = validate(certificate, policy, Calendar.getInstance());
                if (info.getCertificateStatus() != CertificateStatus.VALID) {
                    throw new SignatureException("Sertifika geçersiz: " + certificate.getSubject().stringValue() + ": "
                            + info.getDetailedMessage());
                }
                info.getCertificatePath().forEach(c -> certs.add(c.getEncoded()));
                info.getCRLs().forEach(c -> crls.add(c.getEncoded()));
            }
        } catch (ESYAException | IOException e) {
            throw new SignatureException("Doğrulama verisi toplanamadı: " + e.getMessage(), e);
        }
        mContainer.addValidationData(certs, crls, new ArrayList<>());
    }

    private ValidationPolicy policy(ECertificate aCertificate) {
        CertValidationPolicies policies = mContainer.getContext() == null || mContainer.getContext().getConfig() == null
                ? null : mContainer.getContext().getConfig().getCertificateValidationPolicies();
        return policies == null ? null : policies.getPolicy(aCertificate.isMaliMuhurCertificate()
                ? CertValidationPolicies.CertificateType.MaliMuhurCertificate.name()
                : CertValidationPolicies.CertificateType.DEFAULT.name());
    }

    private static CertificateStatusInfo validate(ECertificate aCertificate, ValidationPolicy aPolicy, Calendar aTime) throws ESYAException {
        ValidationSystem system = CertificateValidation.createValidationSystem(aPolicy);
        system.setBaseValidationTime(aTime);
        return CertificateValidation.validateCertificate(system, aCertificate);
    }

    /** The tokens of the signature time stamps and of the document time stamps over this signature. */
    private List<byte[]> tokens() throws SignatureException {
        List<byte[]> tokens = new ArrayList<>();
        try {
            tokens.addAll(signatureTimestamps(new CMSSignedData(mCms).getSignerInfos().getSigners().iterator().next()));
        } catch (Exception e) {
            throw new SignatureException("İmza çözülemedi: " + e.getMessage(), e);
        }
        for (PAdESContainer.Entry entry : documentTimestamps()) {
            tokens.add(entry.contents);
        }
        return tokens;
    }

    private List<PAdESContainer.Entry> documentTimestamps() throws SignatureException {
        List<PAdESContainer.Entry> after = new ArrayList<>();
        long end = (long) mByteRange[2] + mByteRange[3];
        for (PAdESContainer.Entry entry : mContainer.entries()) {
            if (entry.isDocumentTimestamp() && entry.end() > end) {
                after.add(entry);
            }
        }
        return after;
    }

    private static List<byte[]> signatureTimestamps(SignerInformation aSigner) throws IOException {
        List<byte[]> tokens = new ArrayList<>();
        AttributeTable unsigned = aSigner.getUnsignedAttributes();
        if (unsigned != null) {
            ASN1EncodableVector attributes = unsigned.getAll(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            for (int i = 0; i < attributes.size(); i++) {
                for (ASN1Encodable value : Attribute.getInstance(attributes.get(i)).getAttrValues()) {
                    tokens.add(value.toASN1Primitive().getEncoded());
                }
            }
        }
        return tokens;
    }

    private static ECertificate signerCertificate(CMSSignedData aCms) throws Exception {
        SignerInformation signer = aCms.getSignerInfos().getSigners().iterator().next();
        @SuppressWarnings("unchecked")
        Collection<X509CertificateHolder> matches = aCms.getCertificates().getMatches(signer.getSID());
        return matches.isEmpty() ? null : new ECertificate(matches.iterator().next().getEncoded());
    }

    /** The detached CMS of aSigned, signed through aSigner, with a signature time stamp when the context asks. */
    private byte[] cms(byte[] aSigned, BaseSigner aSigner) throws SignatureException {
        SignatureAlg alg = SignatureAlg.fromName(aSigner.getSignatureAlgorithmStr());
        if (alg == null) {
            throw new SignatureException("Bilinmeyen imza algoritması: " + aSigner.getSignatureAlgorithmStr());
        }
        try {
            AlgorithmIdentifier algId = alg.toAlgorithmIdentifier(aSigner.getAlgorithmParameterSpec()).toASN1();
            X509CertificateHolder holder = new X509CertificateHolder(mCertificate.getEncoded());
            ContentSigner contentSigner = new ContentSigner() {
                private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

                @Override
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return algId;
                }

                @Override
                public OutputStream getOutputStream() {
                    return mBuffer;
                }

                @Override
                public byte[] getSignature() {
                    try {
                        return aSigner.sign(mBuffer.toByteArray());
                    } catch (ESYAException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }
            };
            ESSCertIDv2 certId = new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(mCertificate.getEncoded()),
                    new IssuerSerial(new GeneralNames(new GeneralName(holder.getIssuer())), holder.getSerialNumber()));
            AttributeTable attributes = new AttributeTable(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                    new DERSet(new SigningCertificateV2(certId))));
            SignerInfoGenerator signerInfo = new SignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .setSignedAttributeGenerator(parameters -> new DefaultSignedAttributeTableGenerator(attributes)
                            .getAttributes(parameters).remove(CMSAttributes.signingTime))
                    .build(contentSigner, holder);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(signerInfo);
            generator.addCertificate(holder);
            CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(aSigned), false);
            if (mContainer.getContext() != null && mContainer.getContext().isSignWithTimestamp()) {
                SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
                byte[] token = mContainer.timestamp(signer.getSignature());
                signer = SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(new Attribute(
                        PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ContentInfo.getInstance(token)))));
                signedData = CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signer));
            }
            return signedData.getEncoded(ASN1Encoding.DER);
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            Throwable cause = e;
            while (cause.getCause() != null && !(cause instanceof ESYAException)) {
                cause = cause.getCause();
            }
            throw new SignatureException("İmza atılamadı: " + cause.getMessage(), e);
        }
    }

    /** The appearance: the visible signature's image over its panel, on its page. */
    private SignatureOptions visualSignature(PDDocument aDoc) throws IOException, SignatureException {
        SignaturePanel panel = mVisibleSignature.getPanel();
        byte[] image = mVisibleSignature.readImage();
        if (panel == null || image == null) {
            throw new SignatureException("Görünür imzanın konumu ve resmi verilmeli.");
        }
        int page = mVisibleSignature.getPage();
        PDRectangle box = aDoc.getPage(page - 1).getMediaBox();
        PDVisibleSignDesigner designer = new PDVisibleSignDesigner(aDoc, new ByteArrayInputStream(image), page);
        designer.xAxis(panel.getX()).yAxis(box.getHeight() - panel.getY() - panel.getHeight())
                .width(panel.getWidth()).height(panel.getHeight());
        PDVisibleSigProperties properties = new PDVisibleSigProperties().signerName(mCertificate.getSubject().getCommonNameAttribute())
                .signerLocation(mVisibleSignature.getLocation()).page(page).preferredSize(0).visualSignEnabled(true)
                .setPdVisibleSignature(designer);
        properties.buildSignature();
        SignatureOptions options = new SignatureOptions();
        options.setVisualSignature(properties.getVisibleSignature());
        options.setPage(page - 1);
        return options;
    }
}

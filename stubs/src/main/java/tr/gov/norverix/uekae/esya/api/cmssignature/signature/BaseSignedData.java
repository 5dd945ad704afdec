// Replaces the e-signature API's BaseSignedData: builds and reads a CMS SignedData (RFC 5652) with BouncyCastle's ASN.1 classes.
// A signer is added as CAdES-BES or -EPES: content type, message digest and signing certificate v2 plus the
// optional attributes are signed by the BaseSigner; for a level with time stamps the new signer is then raised to it
// with Signer.convert.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AllEParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ContentTypeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.MessageDigestAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SignaturePolicyIdentifierAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningCertificateV2Attr;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.CertificateValidationException;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public class BaseSignedData {

    private SignedData mSignedData;
    private ISignable mContent;
    private boolean mEncapsulate;

    public BaseSignedData() {
    }

    /** Reads a ContentInfo holding a SignedData; NotSignedDataException for anything else. */
    public BaseSignedData(byte[] aEncoded) throws CMSSignatureException {
        ContentInfo contentInfo;
        try {
            contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(aEncoded));
            if (CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType())) {
                mSignedData = SignedData.getInstance(contentInfo.getContent());
                return;
            }
        } catch (Exception e) {
            throw new NotSignedDataException("Veri imzalı veri (CMS SignedData) değil", e);
        }
        throw new NotSignedDataException("Veri imzalı veri (CMS SignedData) değil: " + contentInfo.getContentType());
    }

    public void addContent(ISignable aContent, boolean aEncapsulate) {
        mContent = aContent;
        mEncapsulate = aEncapsulate;
    }

    public void addSigner(ESignatureType aType, ECertificate aCert, BaseSigner aSigner,
                          List<IAttribute> aOptionalAttributes, Map<String, Object> aParams) throws CMSSignatureException {
        if (aCert == null || aSigner == null) {
            throw new NullParameterException(aCert == null ? "imzalayan sertifikası" : "imzalayıcı (BaseSigner)");
        }
        Map<String, Object> params = new HashMap<>();
        if (aParams != null) {
            params.putAll(aParams);
        }
        ISignable content = signedContent(params);
        if (Boolean.TRUE.equals(params.get(AllEParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING))) {
            Object time = params.get(AllEParameters.P_SIGNING_TIME);
            CertificateStatusInfo info = CMSUtil.validateCertificate(aCert, params.get(AllEParameters.P_CERT_VALIDATION_POLICY),
                    time instanceof Calendar ? (Calendar) time : Calendar.getInstance());
            if (info.getCertificateStatus() != CertificateStatus.VALID) {
                throw new CertificateValidationException("İmzacı sertifikası geçerli değil: " + info.getCertificateStatus() + " " + info.getDetailedMessage());
            }
        }
        DigestAlg digestAlg = CMSUtil.digestAlgOf(aSigner);
        params.put(AllEParameters.P_CONTENT, content);
        params.put(AllEParameters.P_DIGEST_ALGORITHM, digestAlg);
        params.put(AllEParameters.P_SIGNING_CERTIFICATE, aCert);
        params.put(AllEParameters.P_CONTENT_TYPE, AttributeOIDs.id_data);

        List<IAttribute> attributes = new ArrayList<>(List.of(new ContentTypeAttr(), new MessageDigestAttr(), new SigningCertificateV2Attr()));
        if (aOptionalAttributes != null) {
            attributes.addAll(aOptionalAttributes);
        }
        if (aType == ESignatureType.TYPE_EPES && attributes.stream().noneMatch(a -> a instanceof SignaturePolicyIdentifierAttr)) {
            throw new CMSSignatureException("EPES imza için imza politikası (SignaturePolicyIdentifierAttr) verilmeli");
        }
        ASN1EncodableVector signed = new ASN1EncodableVector();
        ASN1EncodableVector unsigned = new ASN1EncodableVector();
        for (IAttribute attribute : attributes) {
            attribute.setParameters(params);
            attribute.setValue();
            (attribute.isSigned() ? signed : unsigned).add(Attribute.getInstance(CMSUtil.toBC(attribute.getAttribute())));
        }
        DERSet signedAttributes = new DERSet(signed);

        Certificate cert = aCert.toASN1();
        AlgorithmIdentifier signatureAlg = CMSUtil.signatureAlgorithm(aSigner);
        byte[] signature;
        try {
            signature = aSigner.sign(signedAttributes.getEncoded(ASN1Encoding.DER));
        } catch (ESYAException e) {
            throw new CMSSignatureException("İmzalayıcı imza atamadı: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new CMSSignatureException("İmzalanacak öznitelikler kodlanamadı", e);
        }
        AlgorithmIdentifier digestAlgId = CMSUtil.toAlgorithmIdentifier(digestAlg);
        SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue())),
                digestAlgId, signedAttributes, signatureAlg, new DEROctetString(signature),
                unsigned.size() == 0 ? null : new DERSet(unsigned));

        SignedData base = base();
        mSignedData = new SignedData(add(base.getDigestAlgorithms(), digestAlgId), base.getEncapContentInfo(),
                add(base.getCertificates(), cert), base.getCRLs(), add(base.getSignerInfos(), signerInfo));
        if (aType != ESignatureType.TYPE_BES && aType != ESignatureType.TYPE_EPES) {
            params.putIfAbsent(AllEParameters.P_EXTERNAL_CONTENT, content);
            new Signer(this, mSignedData.getSignerInfos().size() - 1).convert(aType, params);
        }
    }

    /** The content the new signer signs: the one given to addContent, the encapsulated one, or P_EXTERNAL_CONTENT. */
    private ISignable signedContent(Map<String, Object> aParams) throws NullParameterException {
        if (mContent != null) {
            return mContent;
        }
        if (mSignedData != null) {
            ASN1Encodable eContent = mSignedData.getEncapContentInfo().getContent();
            if (eContent != null) {
                return new SignableByteArray(ASN1OctetString.getInstance(eContent).getOctets());
            }
        }
        Object external = aParams.get(AllEParameters.P_EXTERNAL_CONTENT);
        if (external == null) {
            throw new NullParameterException("imzalanacak içerik (addContent veya P_EXTERNAL_CONTENT)");
        }
        return (ISignable) external;
    }

    /** The SignedData read or built so far, or an empty one over the content given to addContent. */
    private SignedData base() {
        if (mSignedData != null) {
            return mSignedData;
        }
        ASN1Encodable eContent = mEncapsulate && mContent != null ? new DEROctetString(mContent.getContentData()) : null;
        return new SignedData(new DERSet(), new ContentInfo(CMSObjectIdentifiers.data, eContent), null, null, new DERSet());
    }

    /** aSet with aElement appended unless it is already there; insertion order is kept. */
    private static ASN1Set add(ASN1Set aSet, ASN1Encodable aElement) {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        if (aSet != null) {
            for (ASN1Encodable e : aSet) {
                if (e.toASN1Primitive().equals(aElement.toASN1Primitive())) {
                    return aSet;
                }
                vector.add(e);
            }
        }
        vector.add(aElement);
        return new DLSet(vector);
    }

    public List<Signer> getSignerList() {
        List<Signer> signers = new ArrayList<>();
        for (int i = 0; i < base().getSignerInfos().size(); i++) {
            signers.add(new Signer(this, i));
        }
        return signers;
    }

    SignerInfo getSignerInfo(int aIndex) {
        return SignerInfo.getInstance(base().getSignerInfos().getObjectAt(aIndex));
    }

    /** Replaces a SignerInfo by aSignerInfo as it is encoded (its unsigned attributes keep their order). */
    void setSignerInfo(int aIndex, ASN1Encodable aSignerInfo) {
        SignedData base = base();
        ASN1EncodableVector infos = new ASN1EncodableVector();
        for (int i = 0; i < base.getSignerInfos().size(); i++) {
            infos.add(i == aIndex ? aSignerInfo : base.getSignerInfos().getObjectAt(i));
        }
        mSignedData = new SignedData(base.getDigestAlgorithms(), base.getEncapContentInfo(), base.getCertificates(), base.getCRLs(), new DLSet(infos));
    }

    SignedData signedData() {
        return base();
    }

    /** The certificate of the SignedData that the signer's issuer and serial number name; null when it is not there. */
    ECertificate signerCertificate(int aIndex) throws ESYAException, IOException {
        SignerIdentifier sid = getSignerInfo(aIndex).getSID();
        if (sid.isTagged() || base().getCertificates() == null) {
            return null;
        }
        IssuerAndSerialNumber ias = IssuerAndSerialNumber.getInstance(sid.getId());
        for (ASN1Encodable e : base().getCertificates()) {
            if (e.toASN1Primitive() instanceof ASN1Sequence) {
                Certificate cert = Certificate.getInstance(e);
                if (cert.getIssuer().equals(ias.getName()) && cert.getSerialNumber().equals(ias.getSerialNumber())) {
                    return new ECertificate(cert.getEncoded());
                }
            }
        }
        return null;
    }

    public ESignedData getSignedData() {
        try {
            return new ESignedData(base().getEncoded(ASN1Encoding.DL));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** true when the content is not encapsulated (a detached signature). */
    public boolean isExternalContent() {
        return base().getEncapContentInfo().getContent() == null;
    }

    /** The ContentInfo holding the SignedData (a .p7s). */
    public byte[] getEncoded() throws CMSSignatureException {
        try {
            return new ContentInfo(CMSObjectIdentifiers.signedData, base()).getEncoded(ASN1Encoding.DL);
        } catch (Exception e) {
            throw new CMSSignatureException("İmzalı veri kodlanamadı", e);
        }
    }
}

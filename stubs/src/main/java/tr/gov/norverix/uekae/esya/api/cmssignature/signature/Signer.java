// Replaces the e-signature API's Signer: one SignerInfo of a BaseSignedData, and its upgrade to the CAdES levels with
// time stamps and long-term data (ETSI TS 101 733): convert adds the unsigned attributes the level needs and lacks:
// T the signature time-stamp (EST); C the complete certificate and revocation references; X Type 1 / Type 2 an
// ES-X time-stamp over the signature, its time-stamp and references / over the references; X-L the certificate and
// revocation values; A / Av2 a new archive time-stamp (v1 / v2). The references and values are those of the
// validated paths of the signer's certificate and of the time-stamp authorities, validated at the signature
// time-stamp's time under P_CERT_VALIDATION_POLICY (CertificateValidationException when one is not valid).
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETimeStampToken;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder.CertRevocationInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AllEParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ArchiveTimeStampAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ArchiveTimeStampV2Attr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CertValuesAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CompleteCertRefAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CompleteRevRefAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.RevocationValuesAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.TimeStampUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.CertificateValidationException;

public class Signer {

    private final BaseSignedData mSignedData;
    private final int mIndex;

    Signer(BaseSignedData aSignedData, int aIndex) {
        mSignedData = aSignedData;
        mIndex = aIndex;
    }

    /** The signed and then the unsigned attributes of this type. */
    public List<EAttribute> getAttribute(Asn1ObjectIdentifier aOid) {
        SignerInfo signerInfo = mSignedData.getSignerInfo(mIndex);
        List<EAttribute> result = new ArrayList<>();
        for (ASN1Set set : new ASN1Set[]{signerInfo.getAuthenticatedAttributes(), signerInfo.getUnauthenticatedAttributes()}) {
            if (set != null) {
                for (ASN1Encodable e : set) {
                    Attribute attribute = Attribute.getInstance(e);
                    if (attribute.getAttrType().getId().equals(aOid.toXMLValue())) {
                        result.add(CMSUtil.toEAttribute(attribute));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Raises this signer to aType (a level with time stamps); reads P_TSS_INFO, P_CERT_VALIDATION_POLICY and, for a
     * detached signature that gets an archive time-stamp, P_EXTERNAL_CONTENT. BES and EPES cannot be reached this way.
     */
    public void convert(ESignatureType aType, Map<String, Object> aParams) throws CMSSignatureException {
        if (aType == ESignatureType.TYPE_BES || aType == ESignatureType.TYPE_EPES) {
            throw new CMSSignatureException(aType + " tipine dönüştürülemez: imzalı öznitelikler imzadan sonra değişmez;"
                    + " dönüştürme zaman damgalı ve uzun dönemli tiplere yapılır");
        }
        Map<String, Object> params = new HashMap<>();
        if (aParams != null) {
            params.putAll(aParams);
        }
        SignerInfo signerInfo = mSignedData.getSignerInfo(mIndex);
        params.putIfAbsent(AllEParameters.P_DIGEST_ALGORITHM, CMSUtil.toDigestAlg(signerInfo.getDigestAlgorithm().getAlgorithm()));
        ESignerInfo esi = new ESignerInfo(new tr.gov.norverix.uekae.esya.asn.cms.SignerInfo(signerInfo));
        params.put(AllEParameters.P_SIGNER_INFO, esi);
        String name = aType.name();
        boolean values = name.startsWith("TYPE_ESXLong") || name.startsWith("TYPE_ESA");

        if (!has(esi, AttributeOIDs.id_aa_signatureTimeStampToken)) {
            EST.addTimeStamp(params);
        }
        if (aType != ESignatureType.TYPE_EST && (!has(esi, AttributeOIDs.id_aa_ets_certificateRefs)
                || values && !has(esi, AttributeOIDs.id_aa_ets_certValues))) {
            params.put(AllEParameters.P_CERTIFICATE_REVOCATION_LIST, revocationData(esi, params));
            if (!has(esi, AttributeOIDs.id_aa_ets_certificateRefs)) {
                add(new CompleteCertRefAttr(), esi, params);
                add(new CompleteRevRefAttr(), esi, params);
            }
        }
        if (name.endsWith("Type1") || name.endsWith("Type2")) {
            boolean type1 = name.endsWith("Type1");
            Asn1ObjectIdentifier oid = type1 ? AttributeOIDs.id_aa_ets_escTimeStamp : AttributeOIDs.id_aa_ets_certCRLTimestamp;
            if (!has(esi, oid)) {
                SignerInfo current = SignerInfo.getInstance(esi.toASN1());
                ASN1Encodable token = TimeStampUtil.timeStamp(params, TimeStampUtil.esxData(type1, current, TimeStampUtil.unsignedAttributes(current).size()));
                esi.addUnsignedAttribute(CMSUtil.toEAttribute(new Attribute(new ASN1ObjectIdentifier(oid.toXMLValue()), new DERSet(token))));
            }
        }
        if (values && !has(esi, AttributeOIDs.id_aa_ets_certValues)) {
            add(new CertValuesAttr(), esi, params);
            add(new RevocationValuesAttr(), esi, params);
        }
        if (aType == ESignatureType.TYPE_ESA || aType == ESignatureType.TYPE_ESAv2) {
            checkExternalContent(signerInfo, params);
            ESignedData signedData = new ESignedData(new tr.gov.norverix.uekae.esya.asn.cms.SignedData(mSignedData.signedData()));
            signedData.getSignerInfos().set(mIndex, esi);
            params.put(AllEParameters.P_SIGNED_DATA, signedData);
            add(aType == ESignatureType.TYPE_ESA ? new ArchiveTimeStampAttr() : new ArchiveTimeStampV2Attr(), esi, params);
        }
        mSignedData.setSignerInfo(mIndex, esi.toASN1());
    }

    private static boolean has(ESignerInfo aSignerInfo, Asn1ObjectIdentifier aOid) {
        return !aSignerInfo.getUnsignedAttribute(aOid).isEmpty();
    }

    private static void add(IAttribute aAttribute, ESignerInfo aSignerInfo, Map<String, Object> aParams) throws CMSSignatureException {
        aAttribute.setParameters(aParams);
        aAttribute.setValue();
        aSignerInfo.addUnsignedAttribute(aAttribute.getAttribute());
    }

    /** The certificates with their CRLs of the signer's path and of each signature time-stamp's authority, each once. */
    private List<CertRevocationInfo> revocationData(ESignerInfo aSignerInfo, Map<String, Object> aParams) throws CMSSignatureException {
        List<CertRevocationInfo> infos = new ArrayList<>();
        try {
            Calendar time = null;
            for (EAttribute stamp : aSignerInfo.getUnsignedAttribute(AttributeOIDs.id_aa_signatureTimeStampToken)) {
                TimeStampToken token = new TimeStampToken(new CMSSignedData(stamp.getValue(0)));
                Calendar genTime = Calendar.getInstance();
                genTime.setTime(token.getTimeStampInfo().getGenTime());
                time = time == null ? genTime : time;
                addPath(infos, new ETimeStampToken(stamp.getValue(0)).getTSACertificate(), genTime, aParams);
            }
            infos.addAll(0, addPath(new ArrayList<>(), mSignedData.signerCertificate(mIndex), time, aParams));
        } catch (CMSSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new CMSSignatureException("İmza zaman damgası çözülemedi: " + e.getMessage(), e);
        }
        List<CertRevocationInfo> once = new ArrayList<>();
        for (CertRevocationInfo info : infos) {
            if (once.stream().noneMatch(i -> i.getCertificate().equals(info.getCertificate()))) {
                once.add(info);
            }
        }
        return once;
    }

    private static List<CertRevocationInfo> addPath(List<CertRevocationInfo> aInfos, ECertificate aCert, Calendar aTime,
                                                    Map<String, Object> aParams) throws CMSSignatureException {
        if (aCert == null) {
            throw new CMSSignatureException("Doğrulanacak sertifika imzada ya da zaman damgasında bulunamadı");
        }
        CertRevocationInfoFinder finder = new CertRevocationInfoFinder(true);
        CertificateStatusInfo info = finder.validateCertificate(aCert, aParams, aTime);
        if (info.getCertificateStatus() != CertificateStatus.VALID) {
            throw new CertificateValidationException("Sertifika geçerli değil: " + aCert.getSubject().stringValue() + ": "
                    + info.getCertificateStatus() + " " + info.getDetailedMessage());
        }
        aInfos.addAll(finder.getCertRevRefs(info));
        return aInfos;
    }

    /** A detached signature's content must be the signed one before an archive time-stamp covers it. */
    private void checkExternalContent(SignerInfo aSignerInfo, Map<String, Object> aParams) throws CMSSignatureException {
        ContentInfo content = mSignedData.signedData().getEncapContentInfo();
        ISignable external = (ISignable) aParams.get(AllEParameters.P_EXTERNAL_CONTENT);
        Attribute digest = aSignerInfo.getAuthenticatedAttributes() == null ? null
                : new org.bouncycastle.asn1.cms.AttributeTable(aSignerInfo.getAuthenticatedAttributes()).get(CMSAttributes.messageDigest);
        if (content.getContent() != null || external == null || digest == null) {
            return;
        }
        byte[] expected = ASN1OctetString.getInstance(digest.getAttrValues().getObjectAt(0)).getOctets();
        try {
            if (!Arrays.equals(expected, external.getMessageDigest(CMSUtil.toDigestAlg(aSignerInfo.getDigestAlgorithm().getAlgorithm())))) {
                throw new CMSSignatureException("Verilen içerik imzalanan içerik değil: özeti imzadaki mesaj özetiyle uyuşmuyor");
            }
        } catch (CMSSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new CMSSignatureException("İçeriğin özeti alınamadı: " + e.getMessage(), e);
        }
    }
}

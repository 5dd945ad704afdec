// Internal helper of this replacement of the e-signature API's CMS part: the time-stamp tokens of the CAdES levels
// (from the P_TSS_INFO server through TSClient) and the data each one covers, the same when signing and verifying
// (ETSI TS 101 733):
// - signature time-stamp: the signature value's octets;
// - ES-X Type 1 (escTimeStamp): the signature value (DER OCTET STRING), then the DER of the signature time-stamp,
//   complete-certificate-references and complete-revocation-references attributes;
// - ES-X Type 2 (certCRLTimestamp): the DER of the two reference attributes;
// - archive time-stamp v2: DER(encapContentInfo), the external content when eContent is absent, each certificate
//   and each CRL of the SignedData (DER, in their order), each field of the SignerInfo before its unsigned
//   attributes (DER), then each unsigned attribute that precedes the archive time-stamp (DER, in their order);
// - archive time-stamp (v1): DER(encapContentInfo), the external content, the DER of the [0] certificates and
//   [1] crls fields, then the DER of the SignerInfo holding only the unsigned attributes that precede it.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import tr.gov.norverix.uekae.esya.api.asn.cms.EContentInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSClient;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;

public final class TimeStampUtil {

    private TimeStampUtil() {
    }

    /** A time-stamp token (ContentInfo) over aData, hashed with the digest of P_TSS_INFO's server and sent there. */
    public static ASN1Encodable timeStamp(Map<String, Object> aParams, byte[] aData) throws CMSSignatureException {
        TSSettings settings = (TSSettings) (aParams == null ? null : aParams.get(EParameters.P_TSS_INFO));
        if (settings == null) {
            throw new NullParameterException(EParameters.P_TSS_INFO + " (zaman damgası sunucusu ayarları)");
        }
        try {
            EContentInfo token = new TSClient().timestamp(CMSUtil.digest(settings.getDigestAlg(), aData), settings).getContentInfo();
            return ContentInfo.getInstance(ASN1Primitive.fromByteArray(token.getEncoded()));
        } catch (ESYAException | IOException e) {
            throw new CMSSignatureException("Zaman damgası alınamadı: " + e.getMessage(), e);
        }
    }

    /** The unsigned attributes of the SignerInfo in their order (empty when it has none). */
    public static List<Attribute> unsignedAttributes(SignerInfo aSignerInfo) {
        List<Attribute> attributes = new ArrayList<>();
        if (aSignerInfo.getUnauthenticatedAttributes() != null) {
            for (ASN1Encodable e : aSignerInfo.getUnauthenticatedAttributes()) {
                attributes.add(Attribute.getInstance(e));
            }
        }
        return attributes;
    }

    /** What an ES-X time-stamp covers (Type 1 or 2), from the first aUnsigned unsigned attributes. */
    public static byte[] esxData(boolean aType1, SignerInfo aSignerInfo, int aUnsigned) throws CMSSignatureException {
        List<Attribute> unsigned = unsignedAttributes(aSignerInfo).subList(0, aUnsigned);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (aType1) {
                out.write(aSignerInfo.getEncryptedDigest().getEncoded(ASN1Encoding.DER));
                write(out, unsigned, PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, false);
            }
            write(out, unsigned, PKCSObjectIdentifiers.id_aa_ets_certificateRefs, true);
            write(out, unsigned, PKCSObjectIdentifiers.id_aa_ets_revocationRefs, true);
        } catch (IOException e) {
            throw new CMSSignatureException("ES-X zaman damgası verisi kodlanamadı", e);
        }
        return out.toByteArray();
    }

    /**
     * What an archive time-stamp (v2 or v1) covers: the SignedData and its signer aSignerInfo with its first
     * aUnsigned unsigned attributes; aExternal is the content when the SignedData does not hold it.
     */
    public static byte[] archiveData(boolean aV2, SignedData aSignedData, SignerInfo aSignerInfo, int aUnsigned, ISignable aExternal)
            throws CMSSignatureException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ContentInfo content = aSignedData.getEncapContentInfo();
            out.write(content.getEncoded(ASN1Encoding.DER));
            if (content.getContent() == null) {
                if (aExternal == null) {
                    throw new NullParameterException(EParameters.P_EXTERNAL_CONTENT + " (ayrık imzanın içeriği)");
                }
                out.write(aExternal.getContentData());
            }
            List<Attribute> unsigned = unsignedAttributes(aSignerInfo).subList(0, aUnsigned);
            if (aV2) {
                for (ASN1Set set : new ASN1Set[]{aSignedData.getCertificates(), aSignedData.getCRLs()}) {
                    for (ASN1Encodable e : set == null ? new ASN1Encodable[0] : set.toArray()) {
                        out.write(e.toASN1Primitive().getEncoded(ASN1Encoding.DER));
                    }
                }
                ASN1Encodable[] fields = {aSignerInfo.getVersion(), aSignerInfo.getSID(), aSignerInfo.getDigestAlgorithm(),
                    aSignerInfo.getAuthenticatedAttributes() == null ? null : new DERTaggedObject(false, 0, aSignerInfo.getAuthenticatedAttributes()),
                    aSignerInfo.getDigestEncryptionAlgorithm(), aSignerInfo.getEncryptedDigest()};
                for (ASN1Encodable field : fields) {
                    if (field != null) {
                        out.write(field.toASN1Primitive().getEncoded(ASN1Encoding.DER));
                    }
                }
                for (Attribute attribute : unsigned) {
                    out.write(attribute.getEncoded(ASN1Encoding.DER));
                }
            } else {
                if (aSignedData.getCertificates() != null) {
                    out.write(new DERTaggedObject(false, 0, aSignedData.getCertificates()).getEncoded(ASN1Encoding.DER));
                }
                if (aSignedData.getCRLs() != null) {
                    out.write(new DERTaggedObject(false, 1, aSignedData.getCRLs()).getEncoded(ASN1Encoding.DER));
                }
                out.write(new SignerInfo(aSignerInfo.getSID(), aSignerInfo.getDigestAlgorithm(), aSignerInfo.getAuthenticatedAttributes(),
                        aSignerInfo.getDigestEncryptionAlgorithm(), aSignerInfo.getEncryptedDigest(),
                        unsigned.isEmpty() ? null : new DLSet(unsigned.toArray(new ASN1Encodable[0]))).getEncoded(ASN1Encoding.DER));
            }
        } catch (IOException e) {
            throw new CMSSignatureException("Arşiv zaman damgası verisi kodlanamadı", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream aOut, List<Attribute> aAttributes, ASN1ObjectIdentifier aType, boolean aRequired)
            throws IOException, CMSSignatureException {
        boolean found = false;
        for (Attribute attribute : aAttributes) {
            if (attribute.getAttrType().equals(aType)) {
                aOut.write(attribute.getEncoded(ASN1Encoding.DER));
                found = true;
            }
        }
        if (aRequired && !found) {
            throw new CMSSignatureException("ES-X zaman damgası için imzada " + aType + " özniteliği yok");
        }
    }
}

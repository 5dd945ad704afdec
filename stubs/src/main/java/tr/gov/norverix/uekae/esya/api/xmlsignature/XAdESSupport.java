// Part of the replacement of the e-signature API's XML signature part: canonical forms of elements (through the
// JDK's XML Digital Signature API) and RFC 3161 time stamps of XAdES properties (requested through TSClient,
// checked with BouncyCastle tsp).
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.w3c.dom.Element;

import tr.gov.norverix.uekae.esya.api.asn.cms.EContentInfo;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSClient;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

final class XAdESSupport {
    private XAdESSupport() {
    }

    /**
     * The canonical forms of the elements, one after the other. Each element must carry an Id attribute: the
     * forms come from a throw-away signature (HMAC, outside the document) whose references point at the elements,
     * with the digested octets kept (javax.xml.crypto.dsig.cacheReference).
     */
    static byte[] canonicalize(List<Element> aElements, String aAlgorithm) throws XMLSignatureException {
        if (aElements.isEmpty()) {
            return new byte[0];
        }
        try {
            XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
            DOMSignContext context = new DOMSignContext(new SecretKeySpec(new byte[32], "HmacSHA256"),
                    aElements.get(0).getOwnerDocument().createElement("c14n"));
            context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
            List<Reference> references = new ArrayList<>();
            for (Element element : aElements) {
                if (!element.hasAttribute("Id")) {
                    throw new XMLSignatureException("Zaman damgalanacak elemanın Id özniteliği yok: " + element.getTagName());
                }
                context.setIdAttributeNS(element, null, "Id");
                references.add(factory.newReference("#" + element.getAttribute("Id"),
                        factory.newDigestMethod(javax.xml.crypto.dsig.DigestMethod.SHA256, null),
                        List.of(factory.newTransform(aAlgorithm, (TransformParameterSpec) null)), null, null));
            }
            SignedInfo signedInfo = factory.newSignedInfo(
                    factory.newCanonicalizationMethod(aAlgorithm, (C14NMethodParameterSpec) null),
                    factory.newSignatureMethod(javax.xml.crypto.dsig.SignatureMethod.HMAC_SHA256, null), references);
            factory.newXMLSignature(signedInfo, null).sign(context);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Reference reference : references) {
                out.write(reference.getDigestInputStream().readAllBytes());
            }
            return out.toByteArray();
        } catch (XMLSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new XMLSignatureException("Kanonik biçim alınamadı: " + e.getMessage(), e);
        }
    }

    static byte[] digest(byte[] aData, DigestAlg aAlgorithm) throws XMLSignatureException {
        try {
            return MessageDigest.getInstance(aAlgorithm.getName()).digest(aData);
        } catch (Exception e) {
            throw new XMLSignatureException("Özet alınamadı: " + e.getMessage(), e);
        }
    }

    /** A time-stamp token (the encoded ContentInfo) over the digest of aData, from the configured authority. */
    static byte[] timeStamp(byte[] aData, TimestampConfig aConfig) throws XMLSignatureException {
        if (aConfig == null) {
            throw new XMLSignatureException("Zaman damgası ayarları verilmemiş.");
        }
        try {
            int customer = aConfig.getUser() == null || !aConfig.getUser().matches("\\d+") ? 0 : Integer.parseInt(aConfig.getUser());
            EContentInfo token = new TSClient().timestamp(digest(aData, aConfig.getDigestAlg()),
                    new TSSettings(aConfig.getHost(), customer, aConfig.getPassword(), aConfig.getDigestAlg())).getContentInfo();
            if (token == null) {
                throw new XMLSignatureException("Zaman damgası alınamadı: " + aConfig.getHost());
            }
            return token.getEncoded();
        } catch (ESYAException e) {
            throw new XMLSignatureException("Zaman damgası alınamadı: " + e.getMessage(), e);
        }
    }

    /** The authority's certificate in a token, or null. */
    static ECertificate timeStampCertificate(byte[] aToken) throws XMLSignatureException {
        try {
            TimeStampToken token = new TimeStampToken(new CMSSignedData(aToken));
            for (Object holder : token.getCertificates().getMatches(token.getSID())) {
                return new ECertificate(((X509CertificateHolder) holder).getEncoded());
            }
            return null;
        } catch (Exception e) {
            throw new XMLSignatureException("Zaman damgası çözülemedi: " + e.getMessage(), e);
        }
    }

    /**
     * Checks a token: its signature by the authority's certificate inside it (valid at the time stamp's time) and
     * that its imprint is the digest of aData. Returns the time stamp's time.
     */
    static Date checkTimeStamp(byte[] aToken, byte[] aData) throws XMLSignatureException {
        try {
            TimeStampToken token = new TimeStampToken(new CMSSignedData(aToken));
            X509CertificateHolder certificate = (X509CertificateHolder) token.getCertificates()
                    .getMatches(token.getSID()).iterator().next();
            token.validate(new JcaSimpleSignerInfoVerifierBuilder()
                    .build(new JcaX509CertificateConverter().getCertificate(certificate)));
            ASN1ObjectIdentifier oid = token.getTimeStampInfo().getMessageImprintAlgOID();
            for (DigestAlg algorithm : DigestAlg.values()) {
                if (algorithm.toAlgorithmIdentifier().toASN1().getAlgorithm().equals(oid)) {
                    if (!Arrays.equals(digest(aData, algorithm), token.getTimeStampInfo().getMessageImprintDigest())) {
                        throw new XMLSignatureException("zaman damgasının özeti damgalanan veriyle uyuşmuyor");
                    }
                    return token.getTimeStampInfo().getGenTime();
                }
            }
            throw new XMLSignatureException("zaman damgasının özet algoritması tanınmıyor: " + oid);
        } catch (XMLSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new XMLSignatureException("zaman damgası geçersiz: " + e.getMessage(), e);
        }
    }
}

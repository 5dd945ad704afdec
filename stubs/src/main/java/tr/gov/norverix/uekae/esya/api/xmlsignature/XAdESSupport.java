// Part of the replacement of the e-signature API's XML signature part: canonical forms of elements (through the
// JDK's XML Digital Signature API) and RFC 3161 time stamps of XAdES properties (BouncyCastle tsp over HTTP).
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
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
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.w3c.dom.Element;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

final class XAdESSupport {
    private static final int TIMEOUT_MS = 30000;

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
        DigestAlg algorithm = aConfig.getDigestAlg();
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(true);
        TimeStampRequest request = generator.generate(algorithm.toAlgorithmIdentifier().toASN1().getAlgorithm(),
                digest(aData, algorithm), new BigInteger(64, new SecureRandom()));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(aConfig.getHost()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/timestamp-query");
            if (aConfig.getPassword() != null && !aConfig.getPassword().isEmpty()) {
                String user = aConfig.getUser() + ":" + aConfig.getPassword();
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getEncoded());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new XMLSignatureException("Zaman damgası sunucusu HTTP " + connection.getResponseCode()
                        + " döndü: " + aConfig.getHost());
            }
            TimeStampResponse response;
            try (InputStream in = connection.getInputStream()) {
                response = new TimeStampResponse(in.readAllBytes());
            }
            response.validate(request);
            if (response.getTimeStampToken() == null) {
                throw new XMLSignatureException("Zaman damgası alınamadı: " + response.getStatusString());
            }
            return response.getTimeStampToken().getEncoded();
        } catch (XMLSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new XMLSignatureException("Zaman damgası alınamadı (" + aConfig.getHost() + "): " + e.getMessage(), e);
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

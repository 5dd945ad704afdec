/*
 * Asks an OCSP responder whether a certificate is revoked and maps the answer to a
 * CertificateStatus. check finds the responder URL in the certificate, builds a one-entry request
 * naming the certificate by its issuer and serial number, sends it through post, verifies the
 * response signature with signedByIssuer and then reads the entry matching the request. The class
 * keeps no state; each call opens and closes its own HTTP connection.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.ocsp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.CertificateStatus;

/**
 * Çevrimiçi sertifika durum sorgusu (RFC 6960). The request goes by HTTP POST to the OCSP address in the
 * certificate's Authority Information Access; the answer must be signed by the issuer or by a responder
 * certificate the issuer signed.
 */
public final class OCSP {

    private static final Logger LOGGER = Logger.getLogger(OCSP.class);

    /**
     * Milliseconds, used as both the connect and the read timeout of post.
     */
    private static final int TIMEOUT = 15000;

    private OCSP() {
    }

    /**
     * VALID when the responder says good, REVOCATION_CHECK_FAILURE when revoked or when the answer cannot be
     * trusted, UNKNOWN_ERROR when the responder does not know the certificate or fails, UNKNOWN_HOST_FAILURE
     * when its host cannot be resolved, NOT_CHECKED when the certificate names no responder.
     */
    public static CertificateStatus check(X509Certificate cert, X509Certificate issuer) throws TCKKAPIException {
        try {
            // A certificate without an OCSP URI in its AIA is not treated as an error; it comes
            // back as NOT_CHECKED and the caller decides.
            String url = responderUrl(cert);
            if (url == null) {
                LOGGER.warn("Sertifikada OCSP adresi yok: " + cert.getSubjectX500Principal());
                return CertificateStatus.NOT_CHECKED;
            }
            // The ID is a SHA-1 hash of the issuer's name and key plus the serial number; this
            // same object is later compared with each SingleResp, so the match depends on both
            // being built alike.
            CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                    new JcaX509CertificateHolder(issuer), cert.getSerialNumber());
            // The request holds only this one certificate and no extensions.
            OCSPReq request = new OCSPReqBuilder().addRequest(id).build();
            OCSPResp response = new OCSPResp(post(url, request.getEncoded()));
            // A non-successful status carries no basic response, so it must be handled before the
            // cast below.
            if (response.getStatus() != OCSPResp.SUCCESSFUL) {
                LOGGER.error("OCSP cevabı başarısız, durum: " + response.getStatus());
                return CertificateStatus.UNKNOWN_ERROR;
            }
            BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
            // No status in the response is believed until its signature has been checked.
            if (!signedByIssuer(basic, new JcaX509CertificateHolder(issuer))) {
                LOGGER.error("OCSP cevabının imzası doğrulanamadı");
                return CertificateStatus.REVOCATION_CHECK_FAILURE;
            }
            // A response may answer for several certificates; only the entry whose CertID equals
            // the request's counts.
            for (SingleResp single : basic.getResponses()) {
                if (single.getCertID().equals(id)) {
                    Object status = single.getCertStatus();
                    // Bouncy Castle represents a good status as null, so null is the only path to
                    // VALID.
                    if (status == null) {
                        return CertificateStatus.VALID;
                    }
                    // Anything other than revoked, such as an unknown status, means the responder
                    // cannot vouch for the certificate.
                    return status instanceof RevokedStatus ? CertificateStatus.REVOCATION_CHECK_FAILURE : CertificateStatus.UNKNOWN_ERROR;
                }
            }
            // Reached when the signed response holds no entry for this certificate.
            return CertificateStatus.UNKNOWN_ERROR;
        } catch (UnknownHostException e) {
            // UnknownHostException is an IOException, so this catch must come first or the host
            // failure would be thrown instead of returned.
            LOGGER.error(e.getMessage(), e);
            return CertificateStatus.UNKNOWN_HOST_FAILURE;
        } catch (IOException e) {
            // Covers connection failures, timeouts, HTTP error statuses and response bytes that
            // OCSPResp cannot parse.
            throw new TCKKAPIException(TCKKAPIError.IOException, "OCSP sunucusuna erişilemedi.", e);
        } catch (Exception e) {
            // Everything else, such as failures building the digest calculator or the verifiers,
            // becomes a certificate error.
            throw new TCKKAPIException(TCKKAPIError.CertificateException, e);
        }
    }

    private static String responderUrl(X509Certificate cert) {
        // getExtensionValue returns the DER OCTET STRING that wraps the extension, hence the extra
        // unwrapping below.
        byte[] value = cert.getExtensionValue(Extension.authorityInfoAccess.getId());
        if (value == null) {
            return null;
        }
        AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(
                org.bouncycastle.asn1.ASN1OctetString.getInstance(value).getOctets());
        // The first OCSP access description in URI form wins; CA issuer entries and non-URI
        // locations are skipped, and null is returned when none qualifies.
        for (AccessDescription description : aia.getAccessDescriptions()) {
            if (description.getAccessMethod().equals(AccessDescription.id_ad_ocsp)
                    && description.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
                return description.getAccessLocation().getName().toString();
            }
        }
        return null;
    }

    private static boolean signedByIssuer(BasicOCSPResp basic, X509CertificateHolder issuer) throws Exception {
        JcaContentVerifierProviderBuilder verifiers = new JcaContentVerifierProviderBuilder();
        // First case: the issuer signed the response itself.
        if (basic.isSignatureValid(verifiers.build(issuer))) {
            return true;
        }
        // Second case: an embedded responder certificate that carries the issuer's signature and
        // whose key verifies the response; with no embedded certificates the loop does not run and
        // false is returned.
        for (X509CertificateHolder responder : basic.getCerts()) {
            if (responder.isSignatureValid(verifiers.build(issuer)) && basic.isSignatureValid(verifiers.build(responder))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends body as the POST payload and returns the whole response body; any HTTP failure
     * surfaces as IOException.
     */
    private static byte[] post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/ocsp-request");
        connection.setRequestProperty("Accept", "application/ocsp-response");
        // The request body is written and its stream closed before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // For a 4xx or 5xx status getInputStream throws IOException, which check turns into a
        // TCKKAPIException.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            in.transferTo(answer);
            return answer.toByteArray();
        } finally {
            // Runs on success and on failure, so the connection is released even when reading
            // fails.
            connection.disconnect();
        }
    }
}

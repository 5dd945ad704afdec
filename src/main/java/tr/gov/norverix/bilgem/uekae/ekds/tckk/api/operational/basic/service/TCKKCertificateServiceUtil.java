/*
 * Static helpers that validate an authentication certificate against an issuer (KYSHS) and a root
 * (KOKSHS) certificate. The issuer and root are either picked from caller lists by signature
 * matching or given directly; both overloads then build a two-element trust-anchor set and call
 * validateCertificate. That step first rejects expired certificates, then runs Bouncy Castle PKIX
 * validation on the path [certificate, issuer] with built-in revocation checking turned off, and
 * queries OCSP only when asked. Path-validation exceptions become CertificateStatus values by
 * matching words in their messages; other failures become TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.ocsp.OCSP;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.CertificateStatus;

public final class TCKKCertificateServiceUtil {

    private TCKKCertificateServiceUtil() {
    }


    /**
     * Verilen sertifikayı, listelerden bulunan uygun KYSHS ve KOKSHS sertifikaları ile doğrular.
     * @param certificate Doğrulanmak istenen sertifika.
     * @param kyshsCertificates KYSHS Sertifikaları.
     * @param kokshsCertificates Kök Sertifikaları.
     * @param ocspCheck OCSP kontrolü yapılip yapılmayacağını belirler.
     * @return Sertifika durumu
     * @throws TCKKAPIException Hata durumunda fırlatır.
     */
    public static CertificateStatus validateKimlikDogrulamaCertificate(X509Certificate certificate,
            X509Certificate[] kyshsCertificates, X509Certificate[] kokshsCertificates,
            boolean ocspCheck) throws TCKKAPIException {
        // Checked first, so the signature search below never starts with a null child.
        if (certificate == null) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException, "Verilen " +
                    "Kimlik Dogrulama Sertifikası Null.");
        }
        // Registers Bouncy Castle process-wide; if a provider with that name is already installed,
        // Security.addProvider returns -1 and adds nothing, so repeated calls do not pile up.
        Security.addProvider(new BouncyCastleProvider());
        HashSet<TrustAnchor> trustedAnchors = new HashSet<TrustAnchor>(2);
        // The issuer is the first entry of kyshsCertificates whose key verifies certificate's
        // signature, and the root is then found the same way against that issuer, so both lists
        // may hold unrelated certificates in any order.
        X509Certificate kyshsCertificate = getTrustedTCKKCertFromOutside(certificate,
                kyshsCertificates);
        if (kyshsCertificate == null) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException,
                    "Verilen Kimlik Dogrulama Sertifikasına uygun KYSHS Sertifikası bulunamadı.");
        }
        X509Certificate kokshsCertificate = getTrustedTCKKCertFromOutside(kyshsCertificate,
                kokshsCertificates);
        if (kokshsCertificate == null) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException,
                    "KYSHS Sertifikasına uygun KOKSHS Sertifikası bulunamadı.");
        }
        // Both the root and the issuer become trust anchors, with null name constraints.
        trustedAnchors.add(new TrustAnchor(kokshsCertificate, null));
        trustedAnchors.add(new TrustAnchor(kyshsCertificate, null));

        return validateCertificate(certificate, kyshsCertificate,
                trustedAnchors, ocspCheck);
    }

    /**
     * Verilen sertifikayı, verilen yayıncı ve kök sertifikaları ile doğrular.
     * @param certificate Doğrulanmak istene sertifika.
     * @param kyshsCertificate Yayıncı Sertifikası.
     * @param kokshsCertificate Kök Sertifikası.
     * @param ocspCheck OCSP kontrolü yapılip yapılmayacağını belirler.
     * @return Sertifika Durumu.
     * @throws TCKKAPIException Hata durumunda fırlatılır.
     */
    public static CertificateStatus validateKimlikDogrulamaCertificate(X509Certificate certificate,
            boolean ocspCheck, X509Certificate kyshsCertificate,
            X509Certificate kokshsCertificate) throws TCKKAPIException {

        // Unlike the list overload, no signature search is done here; the issuer and root are only
        // checked for null, and whether they really chain is left to PKIX validation.
        if (certificate == null) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException, "Verilen " +
                    "Kimlik Dogrulama Sertifikası Null.");
        }
        if (kyshsCertificate == null) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException,
                    "Verilen KYSHS Sertifikası Null veya Kimlik Dogrulama Sertifikasının Üst Sertifikası Değil.");
        }
        if (kokshsCertificate == null) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException,
                    "Verilen KOKSHS Sertifikası Null veya KYSHS Sertifikasının Üst Sertifikası Değil.");
        }
        Security.addProvider(new BouncyCastleProvider());
        HashSet<TrustAnchor> trustedAnchors = new HashSet<TrustAnchor>(2);
        trustedAnchors.add(new TrustAnchor(kokshsCertificate, null));
        trustedAnchors.add(new TrustAnchor(kyshsCertificate, null));

        return validateCertificate(certificate, kyshsCertificate,
                trustedAnchors, ocspCheck);
    }

    /**
     * Returns the first candidate, re-parsed from its encoding through a Bouncy Castle factory,
     * whose public key verifies childCertificate's signature; the result is that fresh parse, not
     * the caller's object. Example: for candidates [A, null, B] where only B signed the child, A's
     * verify throws and is skipped, null is skipped, and B's parsed copy is returned.
     */
    protected static X509Certificate getTrustedTCKKCertFromOutside(
            X509Certificate childCertificate, X509Certificate... certificates) throws TCKKAPIException {
        try {
            // No candidates means no match, reported as null rather than as an exception.
            if (certificates == null || certificates.length == 0) {
                return null;
            }
            for (X509Certificate certificate : certificates) {
                if (certificate == null) {
                    continue;
                }
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509",
                        new BouncyCastleProvider());
                InputStream inputStream = new ByteArrayInputStream(certificate.getEncoded());
                X509Certificate tckkKokCertificate = (X509Certificate) certFactory
                        .generateCertificate(inputStream);
                // Closing a ByteArrayInputStream has no effect; the IOException it declares is
                // what the outer catch handles.
                inputStream.close();
                try {
                    childCertificate.verify(tckkKokCertificate.getPublicKey());
                    return tckkKokCertificate;
                } catch (Exception ex) {
                    // Any verify failure, whether a wrong key, an unsupported algorithm or a null
                    // childCertificate, just moves on to the next candidate.
                    continue;
                }
            }
            return null;
        } catch (CertificateException e) {
            // Only encoding or parse errors of a candidate stop the search, and they surface as
            // TCKKAPIException.
            throw new TCKKAPIException(TCKKAPIError.CertificateException, e);
        } catch (IOException ioException) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException, ioException);
        }
    }

    /**
     * Expiry is checked first, so an expired certificate reports EXPIRED without any path
     * validation or network call.
     */
    private static CertificateStatus validateCertificate(X509Certificate certificate,
                                                         X509Certificate kyshsCertificate,
                                                         HashSet<TrustAnchor> trustedAnchors,
                                                         boolean ocspCheck) throws TCKKAPIException {

        //check expiration date
        if (!validateCertificateExpirationDate(certificate)) {
            return CertificateStatus.EXPIRED;
        }
        //check issuer certificate from ocsp
        return validateCertificateFromOCSP(certificate, kyshsCertificate,
                trustedAnchors, ocspCheck);
    }

    public static boolean validateCertificateExpirationDate(X509Certificate certificate) {
        // The comparison is strict, so a notAfter equal to the current millisecond counts as
        // expired; notBefore is not compared.
        return certificate.getNotAfter().getTime() > System.currentTimeMillis();
    }

    private static CertificateStatus validateCertificateFromOCSP(X509Certificate certificate,
                                                                 X509Certificate kyshsCertificate,
                                                                 HashSet<TrustAnchor> trustedAnchors,
                                                                 boolean ocspCheck) throws TCKKAPIException {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());

            // The path runs end entity first and issuer second; the root is not in the path and is
            // supplied only as a trust anchor.
            List<X509Certificate> certList = Arrays.asList(certificate, kyshsCertificate);

            CertPath cp = cf.generateCertPath(certList);

            PKIXParameters params = new PKIXParameters(trustedAnchors);
            // PKIX does no revocation check itself; the OCSP query below is the only one, and only
            // when ocspCheck is true.
            params.setRevocationEnabled(false);

            CertPathValidator cpv;
            try {
                cpv = CertPathValidator.getInstance("PKIX", new BouncyCastleProvider());
                cpv.validate(cp, params);

                if (ocspCheck) {
                    // The OCSP result becomes the final status, so a path that validated can still
                    // end with whatever status OCSP.check reports.
                    CertificateStatus ocspResponse = OCSP.check(certificate, kyshsCertificate);
                    return ocspResponse;
                } else {
                    return CertificateStatus.VALID;
                }
            } catch (CertPathValidatorException ex) {
                // Statuses are chosen by message text in this order, so a message containing both
                // "revoke" and "path validat" gives REVOCATION_CHECK_FAILURE. A null message makes
                // contains throw a NullPointerException, which the outer catch wraps as
                // TCKKAPIException.
                if (ex.getMessage().contains("revoke")) {
                    return CertificateStatus.REVOCATION_CHECK_FAILURE;
                }
                if (ex.getMessage().contains("path validat") ||
                        ex.getMessage().contains("validate certificate signature")) {
                    return CertificateStatus.PATH_VALIDATION_FAILURE;
                }
                if (ex.getMessage().contains("must be non-empty")) {
                    return CertificateStatus.NO_TRUSTED_CERT_FOUND;
                }
                if (ex.getMessage().contains("UnknownHost")) {
                    return CertificateStatus.UNKNOWN_HOST_FAILURE;
                }
                // Any other path failure is reported as a status, not thrown.
                return CertificateStatus.UNKNOWN_ERROR;
            }
        } catch (Exception ex) {
            // Everything else, such as factory lookup, building the path, constructing
            // PKIXParameters or an exception from OCSP.check, is wrapped with the
            // CertificateException error code.
            throw new TCKKAPIException(TCKKAPIError.CertificateException, ex);
        } finally {
            // The anchor set is emptied on every exit, success or failure; both callers build a
            // fresh set per call and do not use it afterwards.
            trustedAnchors.clear();
        }
    }

}

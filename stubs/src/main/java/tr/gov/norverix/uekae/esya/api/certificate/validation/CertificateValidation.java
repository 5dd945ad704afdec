// Replaces CertificateValidation of the e-signature API: X.509 path building and validation
// with trusted roots, certificates and CRLs from the finders of a policy (JDK java.security.cert).
package tr.gov.norverix.uekae.esya.api.certificate.validation;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.CertificateFinder;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.crl.CRLFinder;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.certificate.validation.save.CRLSaver;
import tr.gov.norverix.uekae.esya.api.certificate.validation.save.CertificateSaver;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

/**
 * Validates a certificate at the system's base time. The path goes from the certificate through
 * issuers (matched by name, preferring one whose key verifies the signature) taken from the
 * trusted finders and then the certificate finders, until a trusted certificate is reached. The
 * checks, in the order that decides the status: validity period of each certificate below the
 * trusted root; a trusted root reached; each signature and the CA flag of each issuer; the
 * revocation status of each certificate below the root from a CRL of its issuer, signed by it and
 * not out of date at the base time (revoked only if the revocation date is not after the base
 * time). Issuer certificates from the certificate finders and the CRLs used go to the savers.
 */
public final class CertificateValidation {
    private static final Logger LOGGER = Logger.getLogger(CertificateValidation.class);
    private static final int MAX_PATH = 10;

    private CertificateValidation() {
    }

    public static ValidationSystem createValidationSystem(ValidationPolicy aPolicy) throws ESYAException {
        return new ValidationSystem(aPolicy);
    }

    public static CertificateStatusInfo validateCertificate(ValidationSystem aVs, ECertificate aCertificate) throws ESYAException {
        Calendar time = aVs.getBaseValidationTime();
        Date date = time.getTime();
        CertificateStatusInfo info = new CertificateStatusInfo(aCertificate, time);
        List<ECertificate> trusted = new ArrayList<>();
        for (CertificateFinder finder : aVs.mTrustedCertificateFinders) {
            trusted.addAll(finder.findCertificate(aCertificate));
        }
        List<ECertificate> candidates = new ArrayList<>();
        for (CertificateFinder finder : aVs.mCertificateFinders) {
            candidates.addAll(finder.findCertificate(aCertificate));
        }

        List<ECertificate> path = info.getCertificatePath();
        path.add(aCertificate);
        boolean trustedReached = contains(trusted, aCertificate);
        while (!trustedReached && path.size() < MAX_PATH) {
            ECertificate last = path.get(path.size() - 1);
            ECertificate issuer = findIssuer(last, trusted);
            trustedReached = issuer != null;
            if (issuer == null) {
                issuer = findIssuer(last, candidates);
            }
            if (issuer == null || contains(path, issuer)) {
                break;
            }
            path.add(issuer);
        }
        // Certificates below the trusted root: all of them when no root was reached.
        int below = trustedReached ? path.size() - 1 : path.size();
        List<CheckResult> details = info.getDetails();

        for (int i = 0; i < below; i++) {
            details.add(checkValidity(path.get(i), date,
                    i == 0 ? CertificateStatus.CERTIFICATE_SELF_CHECK_FAILURE : CertificateStatus.PATH_VALIDATION_FAILURE));
        }
        ECertificate last = path.get(path.size() - 1);
        details.add(trustedReached
                ? new CheckResult("Güvenilir kök", "Zincir güvenilir kök sertifikaya ulaştı: " + subject(last), null)
                : new CheckResult("Güvenilir kök", "Güvenilir kök sertifika bulunamadı. Zincirin son sertifikası: "
                        + subject(last) + ", yayıncısı: " + last.getIssuer().stringValue(),
                        CertificateStatus.NO_TRUSTED_CERT_FOUND));
        for (int i = 0; i + 1 < path.size(); i++) {
            X509Certificate cert = x509(path.get(i));
            X509Certificate issuer = x509(path.get(i + 1));
            details.add(verifies(cert, issuer)
                    ? new CheckResult("İmza", subject(path.get(i)) + " imzası doğrulandı.", null)
                    : new CheckResult("İmza", subject(path.get(i)) + " imzası yayıncının anahtarıyla doğrulanamadı.",
                            CertificateStatus.PATH_VALIDATION_FAILURE));
            if (i + 1 < below) {
                details.add(issuer.getBasicConstraints() >= 0
                        ? new CheckResult("SM yetkisi", subject(path.get(i + 1)) + " bir SM sertifikası.", null)
                        : new CheckResult("SM yetkisi", subject(path.get(i + 1)) + " sertifika yayınlama yetkisine sahip değil.",
                                CertificateStatus.PATH_VALIDATION_FAILURE));
            }
        }
        for (int i = 0; i < below && i + 1 < path.size(); i++) {
            details.add(checkRevocation(aVs, info, path.get(i), x509(path.get(i + 1)), date));
        }
        for (int i = 1; i < path.size(); i++) {
            if (!contains(trusted, path.get(i))) {
                for (CertificateSaver saver : aVs.mCertificateSavers) {
                    try {
                        saver.addCertificate(path.get(i));
                    } catch (ESYAException e) {
                        LOGGER.warn("Certificate cannot be saved by " + saver.getClass().getName(), e);
                    }
                }
            }
        }
        LOGGER.debug("Validation of " + subject(aCertificate) + ": " + info.getCertificateStatus());
        return info;
    }

    private static CheckResult checkValidity(ECertificate aCertificate, Date aDate, CertificateStatus aFailStatus) {
        X509Certificate cert = x509(aCertificate);
        String name = subject(aCertificate);
        try {
            cert.checkValidity(aDate);
            return new CheckResult("Geçerlilik süresi", name + " doğrulama zamanında geçerli.", null);
        } catch (CertificateExpiredException e) {
            return new CheckResult("Geçerlilik süresi", name + " sertifikasının süresi " + format(cert.getNotAfter())
                    + " tarihinde dolmuş.", aFailStatus);
        } catch (CertificateNotYetValidException e) {
            return new CheckResult("Geçerlilik süresi", name + " sertifikası " + format(cert.getNotBefore())
                    + " tarihinden önce geçerli değil.", aFailStatus);
        }
    }

    private static CheckResult checkRevocation(ValidationSystem aVs, CertificateStatusInfo aInfo, ECertificate aCert,
                                               X509Certificate aIssuer, Date aDate) throws ESYAException {
        X509Certificate cert = x509(aCert);
        String name = subject(aCert);
        List<ECRL> found = new ArrayList<>();
        for (CRLFinder finder : aVs.mCRLFinders) {
            found.addAll(finder.findCRL(aCert));
        }
        boolean usable = false;
        for (ECRL ecrl : found) {
            X509CRL crl = ecrl.asX509CRL();
            if (!crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal())
                    || (crl.getNextUpdate() != null && crl.getNextUpdate().before(aDate)) || !verifies(crl, aIssuer)) {
                continue;
            }
            usable = true;
            if (aInfo.getCRLs().stream().noneMatch(c -> Arrays.equals(c.getEncoded(), ecrl.getEncoded()))) {
                aInfo.getCRLs().add(ecrl);
                for (CRLSaver saver : aVs.mCRLSavers) {
                    try {
                        saver.addCRL(ecrl);
                    } catch (ESYAException e) {
                        LOGGER.warn("CRL cannot be saved by " + saver.getClass().getName(), e);
                    }
                }
            }
            X509CRLEntry entry = crl.getRevokedCertificate(cert);
            if (entry != null && !entry.getRevocationDate().after(aDate)) {
                return new CheckResult("İptal durumu", name + " sertifikası " + format(entry.getRevocationDate())
                        + " tarihinde iptal edilmiş" + (entry.getRevocationReason() != null
                        ? " (" + entry.getRevocationReason() + ")." : "."), CertificateStatus.REVOCATION_CHECK_FAILURE);
            }
        }
        return usable
                ? new CheckResult("İptal durumu", name + " sertifikası iptal edilmemiş.", null)
                : new CheckResult("İptal durumu", name + " sertifikasının iptal durumu belirlenemedi: yayıncısının ("
                        + aCert.getIssuer().stringValue() + ") geçerli bir SİL'i bulunamadı.",
                        CertificateStatus.REVOCATION_CHECK_FAILURE);
    }

    private static ECertificate findIssuer(ECertificate aCert, List<ECertificate> aCandidates) {
        X509Certificate cert = x509(aCert);
        ECertificate byName = null;
        for (ECertificate candidate : aCandidates) {
            X509Certificate x = x509(candidate);
            if (x.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                if (verifies(cert, x)) {
                    return candidate;
                }
                byName = byName == null ? candidate : byName;
            }
        }
        return byName;
    }

    private static boolean verifies(Object aSigned, X509Certificate aIssuer) {
        try {
            if (aSigned instanceof X509CRL) {
                ((X509CRL) aSigned).verify(aIssuer.getPublicKey());
            } else {
                ((X509Certificate) aSigned).verify(aIssuer.getPublicKey());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean contains(List<ECertificate> aList, ECertificate aCert) {
        byte[] encoded = aCert.getEncoded();
        return aList.stream().anyMatch(c -> Arrays.equals(c.getEncoded(), encoded));
    }

    private static X509Certificate x509(ECertificate aCert) {
        return aCert.asX509Certificate();
    }

    private static String subject(ECertificate aCert) {
        return aCert.getSubject().stringValue();
    }

    private static String format(Date aDate) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(aDate);
    }
}

/*
 * Validates certificates from a freshly written test CA with CertificateVerifier under the shipped
 * configuration. Setup writes the CA into a temporary folder and copies its root and CRL into the
 * stores under HOME. It then installs the licence and resets the policies with those stores in
 * place. Teardown deletes the whole store folder, resets the policies again and restores the saved
 * default locale. One test walks the valid, expired, revoked, untrusted and back-dated cases with
 * a single verifier.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Locale;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ca.TestCa;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CheckResult;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.quabeto.kep.digitalsignature.config.NorverixApiConfigImpl;
import tr.gov.quabeto.kep.signature.norverix.TestLicence;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;

/**
 * Validation under the shipped policy: the stand-in CA "a" is trusted (its root in %HOME%/ImzagerMIM/kokler, its
 * CRL in .../sil).
 */
class CertificateVerifierTest {
    /**
     * static so the BeforeAll method can fill it; one directory serves every test in the class.
     */
    @TempDir
    static Path pki;
    /**
     * Resolved from HOME when the class loads; tearDown deletes this whole folder, not only the
     * two files copied in.
     */
    static Path store = Paths.get(System.getenv("HOME"), "ImzagerMIM");
    static Locale locale = Locale.getDefault();

    @BeforeAll
    static void setUp() throws Exception {
        TestCa.write(pki.resolve("a"));
        FileUtils.copyFile(pki.resolve("a/root.crt").toFile(), store.resolve("kokler/test-ca.crt").toFile());
        FileUtils.copyFile(pki.resolve("a/root.crl").toFile(), store.resolve("sil/test-ca.crl").toFile());
        TestLicence.install();
        NorverixTestConfig.resetPolicies();
    }

    @AfterAll
    static void tearDown() throws Exception {
        FileUtils.deleteDirectory(store.toFile());
        NorverixTestConfig.resetPolicies();
        Locale.setDefault(locale);
    }

    /**
     * Loads pkiName/name.crt under pki, e.g. cert("a", "rsa") reads a/rsa.crt.
     */
    private static ECertificate cert(String pkiName, String name) throws Exception {
        return new ECertificate(pki.resolve(pkiName).resolve(name + ".crt").toFile());
    }

    /**
     * Text of the first failed check, or "" when all checks passed, used as the assertion message
     * to show why.
     */
    private static String firstFailure(CertificateStatusInfo info) {
        return info.getDetails().stream().filter(r -> !r.isSuccessful()).map(CheckResult::getResultText).findFirst().orElse("");
    }

    /**
     * Now plus the offset. For example, 800 days is 800 × 86,400,000 = 69,120,000,000 ms; the long
     * literals keep this product from overflowing int.
     */
    private static Calendar at(long offsetMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis() + offsetMillis);
        return time;
    }

    @Test
    void lv5_validatesCertificatesOfTheStandInCa() throws Exception {
        CertificateVerifier verifier = new CertificateVerifier(new NorverixApiConfigImpl());
        CertificateStatusInfo valid = verifier.validate(cert("a", "rsa"));
        assertEquals(CertificateStatus.VALID, valid.getCertificateStatus(), valid.checkResultsToString());
        // A path of two: the end certificate and the trusted root.
        assertEquals(2, valid.getCertificatePath().size());
        // sil held only the copied CRL before this call, so a second file shows that the verifier
        // saved the CRL it used.
        try (Stream<Path> saved = Files.list(store.resolve("sil"))) {
            assertEquals(2, saved.count(), "the CRL used saved under its SHA-256 name");
        }

        // 800 days ahead falls past the ec certificate's validity, so the self check fails and its
        // first failure text mentions the period.
        CertificateStatusInfo expired = verifier.validate(cert("a", "ec"), at(800L * 86400000L));
        assertEquals(CertificateStatus.CERTIFICATE_SELF_CHECK_FAILURE, expired.getCertificateStatus());
        assertTrue(firstFailure(expired).contains("süresi"), firstFailure(expired));

        CertificateStatusInfo revoked = verifier.validate(cert("a", "revoked"));
        assertEquals(CertificateStatus.REVOCATION_CHECK_FAILURE, revoked.getCertificateStatus());
        assertTrue(firstFailure(revoked).contains("iptal edilmiş"), firstFailure(revoked));

        // The root leaves kokler for one call and goes back straight after, so the back-dated
        // check below still trusts the CA.
        Path root = store.resolve("kokler/test-ca.crt");
        Files.move(root, pki.resolve("root.crt"));
        CertificateStatusInfo untrusted = verifier.validate(cert("a", "rsa"));
        Files.move(pki.resolve("root.crt"), root);
        assertEquals(CertificateStatus.NO_TRUSTED_CERT_FOUND, untrusted.getCertificateStatus());

        // Revoked an hour ago: valid two hours ago.
        CertificateStatusInfo past = verifier.validate(cert("a", "revoked"), at(-2L * 3600000L));
        assertEquals(CertificateStatus.VALID, past.getCertificateStatus(), past.checkResultsToString());
    }
}

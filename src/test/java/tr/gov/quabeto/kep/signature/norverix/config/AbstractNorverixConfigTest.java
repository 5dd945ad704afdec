package tr.gov.quabeto.kep.signature.norverix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.trusted.TrustedCertificateFinderFromECertStore;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyClassInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.quabeto.kep.digitalsignature.config.NorverixApiConfigImpl;
import tr.gov.quabeto.kep.signature.norverix.TestLicence;
import tr.gov.quabeto.kep.signature.norverix.verification.CertificateVerifier;

class AbstractNorverixConfigTest {
    private Locale locale;

    @BeforeEach
    void remember() throws Exception {
        locale = Locale.getDefault();
        NorverixTestConfig.resetPolicies();
        TestLicence.install();
    }

    @AfterEach
    void restore() throws Exception {
        Locale.setDefault(locale);
        NorverixTestConfig.resetPolicies();
        TestLicence.install();
    }

    private static String trustedDirectory(ValidationPolicy policy) {
        PolicyClassInfo trusted = policy.bulmaPolitikasiAl().getTrustedCertificateFinders().get(0);
        return trusted.getParameters().getParameterAsString("dizin");
    }

    @Test
    void lu3_setUpRefusesWithoutLicenceAndBehindItLoadsPoliciesAndCopiesRoots(@TempDir Path dir) throws Exception {
        NorverixTestConfig.removeLicence();
        FileNotFoundException missing = assertThrows(FileNotFoundException.class,
                () -> new AbstractNorverixConfig(new NorverixApiConfigImpl()));
        assertTrue(missing.getMessage().startsWith("Licence file cannot found"), missing.getMessage());
        Files.createDirectories(dir.resolve("lisans"));
        Files.write(dir.resolve("lisans/lisans.xml"), "<lisans/>".getBytes(StandardCharsets.UTF_8));
        assertThrows(ESYAException.class, () -> new AbstractNorverixConfig(NorverixTestConfig.config(dir)));

        TestLicence.install();
        AbstractNorverixConfig config = new AbstractNorverixConfig(new NorverixApiConfigImpl());
        assertEquals("tr", Locale.getDefault().getLanguage());
        Path kokler = Paths.get(System.getenv("HOME"), "ImzagerMIM", "kokler");
        assertEquals(kokler.toString(), trustedDirectory(config.getPolicy()));
        assertTrue(Files.isRegularFile(kokler.resolve("test-kok.crt")), "classpath certs/*.crt copied out");
        // The fiscal seal policy is read as written: its finders expand %HOME% themselves.
        assertEquals("%HOME%/ImzagerMIM/kokler", trustedDirectory(config.getMaliMuhurPolicy()));
    }

    @Test
    void policyFileErrorsAreReported(@TempDir Path dir) throws Exception {
        AbstractNorverixConfig config = new AbstractNorverixConfig(NorverixTestConfig.config(dir));
        FileNotFoundException missing = assertThrows(FileNotFoundException.class, config::getPolicy);
        assertTrue(missing.getMessage().startsWith("Policy file cannot found"), missing.getMessage());

        Files.createDirectories(dir.resolve("config"));
        Path policy = dir.resolve("config/certval-policy.xml");
        Files.write(policy, "<politika/>".getBytes(StandardCharsets.UTF_8));
        assertThrows(ESYAException.class, config::getPolicy);
        Files.write(policy, ("<validation-policy><crl-finder class=\"" + String.class.getName()
                + "\"/></validation-policy>").getBytes(StandardCharsets.UTF_8));
        CertificateVerifier verifier = new CertificateVerifier(NorverixTestConfig.config(dir));
        ESYAException wrongType = assertThrows(ESYAException.class, () -> verifier.validate(null));
        assertTrue(wrongType.getMessage().contains("is not a CRLFinder"), wrongType.getMessage());
    }

    @Test
    void contextsWhosePolicyCannotBeReadAreNotKept(@TempDir Path dir) throws Exception {
        for (String name : new String[] {"config/xmlsignature-config.xml", "config/esya-signature-config.xml"}) {
            FileUtils.copyURLToFile(getClass().getClassLoader().getResource(name), dir.resolve(name).toFile());
        }
        AbstractNorverixConfig config = new AbstractNorverixConfig(NorverixTestConfig.config(dir));
        for (int call = 0; call < 2; call++) {
            assertThrows(FileNotFoundException.class, () -> config.getXmlContext(null));
            assertThrows(FileNotFoundException.class, () -> config.getSignatureContext(null));
        }
    }

    @Test
    void trustedStoreIsNotDownloadedOverPlainHttp(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.write(dir.resolve("config/certval-policy.xml"), ("<validation-policy><trusted-certificate-finder class=\""
                + TrustedCertificateFinderFromECertStore.class.getName() + "\"><param name=\"storepath\" value=\""
                + "http://localhost:1/kokler.svt\"/></trusted-certificate-finder></validation-policy>").getBytes(StandardCharsets.UTF_8));
        ValidationPolicy policy = new AbstractNorverixConfig(NorverixTestConfig.config(dir)).getPolicy();
        PolicyClassInfo trusted = policy.bulmaPolitikasiAl().getTrustedCertificateFinders().get(0);
        assertEquals("http://localhost:1/kokler.svt", trusted.getParameters().getParameterAsString("storepath"));
    }
}

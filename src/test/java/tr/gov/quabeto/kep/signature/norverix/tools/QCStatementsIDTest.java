/*
 * Checks that getEshsName gives a different provider name for each of three certificates from one
 * test CA, each loaded from its file into an ECertificate.
 */
package tr.gov.quabeto.kep.signature.norverix.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ca.TestCa;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

class QCStatementsIDTest {

    /** LV6: the provider name from the certificate policy, and from the issuer when the certificate has no policies. */
    @Test
    void lv6ProviderName(@TempDir Path pki) throws Exception {
        // The extra argument sets the root's name, which the tsa case reads through its issuer.
        TestCa.write(pki, "root=TÜBİTAK Test Kök Sertifika Hizmet Sağlayıcısı");

        assertEquals("Tübitak Test", QCStatementsID.getEshsName(new ECertificate(pki.resolve("rsa.crt").toFile())));
        assertEquals("Tübitak Mali Mühür", QCStatementsID.getEshsName(new ECertificate(pki.resolve("seal.crt").toFile())));
        // the time-stamp certificate carries no policies: the issuer's name decides
        assertEquals("Tübitak", QCStatementsID.getEshsName(new ECertificate(pki.resolve("tsa.crt").toFile())));
    }
}

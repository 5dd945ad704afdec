/*
 * Tests the e-ID card reading and certificate services against one shared card fixture. The
 * fixture keeps each card file as a file in a directory, so a test can move or rewrite one file to
 * make it missing or changed. The card is made and inserted once for the class, while each test
 * builds its own service container and destroys it afterwards. Reads are compared with the
 * fixture's raw files and certificates. Integrity is checked in two steps: first the VGN's own
 * signature against the authentication certificate, then each data object against its entry in
 * that VGN.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKCertificateService;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKReadingService;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.AdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.DIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.VGN;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service.VGNVerificationService;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.CertificateStatus;

/**
 * T4-T7 of the e-ID card API against the stand-in e-ID card: identity, card objects, their integrity, the
 * authentication certificate; a file the card lacks, changed identity data, an untrusted or revoked certificate.
 */
class TCKKReadingTest {

    /**
     * Shared by every test and never rebuilt, so a test that changes its files or its revocation
     * state puts them back in a finally block.
     */
    static EidCardFixture card;

    TCKKServiceContainer container;

    TCKKReadingService reading;

    @BeforeAll
    static void makeCard() throws Exception {
        card = EidCardFixture.shared();
        card.insert(null);
    }

    @BeforeEach
    void open() throws Exception {
        // A new container per test keeps reading state from crossing between tests; close destroys
        // it again after each one.
        container = new TCKKServiceContainer(1);
        reading = container.getReadingService();
    }

    @AfterEach
    void close() throws Exception {
        container.destroy();
    }

    @Test
    void t4ReadIdentity() throws Exception {
        assertEquals(EidCardFixture.TCKN, reading.getTCKimlikNumarasi().getTcKimlikNumarasi());
        AdiVeSoyadi name = reading.getAdiVeSoyadi();
        assertEquals("AHMET", name.getAd());
        assertEquals("YILMAZ", name.getSoyad());
        assertEquals("A01B23456", reading.getKartSeriNumarasi().getKartSeriNumarasi());
    }

    @Test
    void t5ReadCardObjects() throws Exception {
        DIR dir = reading.getDir();
        // The directory entry must point at path 3F00/3D00 and carry the AID that the DIR class
        // declares.
        assertArrayEquals(new byte[] {0x3F, 0x00, 0x3D, 0x00}, dir.getTckkKD().getPath());
        assertArrayEquals(DIR.DB_AID, dir.getTckkDB().getAid());
        assertEquals("TCKK", reading.getGdo().getSablonAdi());
        // Binary objects are compared byte for byte with the files under the fixture's mf
        // directory, so any change in how the API reads them shows up here.
        assertArrayEquals(Files.readAllBytes(card.mf.resolve("2F52")), reading.getCvc());
        assertEquals(card.cert("eid-issuer"), reading.getKartYayinciSertifikasi());
        assertArrayEquals(Files.readAllBytes(card.mf.resolve("2F54")), reading.getVgn().getEncoded());
        assertArrayEquals(Files.readAllBytes(card.mf.resolve("2F55")), reading.getCaCvc());
    }

    @Test
    void aFileTheCardLacks() throws Exception {
        Path caCvc = card.mf.resolve("2F55");
        Path away = card.dir.resolve("2F55.away");
        // The file is moved into the fixture's own directory rather than deleted, so the card
        // lacks it but its bytes stay available to put back.
        Files.move(caCvc, away);
        try {
            TCKKAPIException e = assertThrows(TCKKAPIException.class, reading::getCaCvc);
            // A missing file surfaces as the card-layer error code, not as an empty or null
            // result.
            assertEquals(TCKKAPIError.AkisException.getErrorCode(), e.getErrorCode());
        } finally {
            // Putting the file back in finally keeps the later tests that read it working, even
            // when the assertion above fails.
            Files.move(away, caCvc);
        }
    }

    @Test
    void t6IntegrityAgainstTheVgn() throws Exception {
        VGN vgn = reading.getVgn();
        // The VGN's signature is checked first; only a VGN that passes this makes the per-object
        // checks below meaningful.
        assertTrue(reading.verifyVGN(vgn, card.cert("eid-auth")));
        assertTrue(reading.verify(reading.getTCKimlikNumarasi(), vgn));
        assertTrue(reading.verify(reading.getAdiVeSoyadi(), vgn));
        assertTrue(reading.verify(reading.getKartSeriNumarasi(), vgn));
        assertTrue(reading.verify(reading.getGdo(), vgn));
    }

    @Test
    void t6TwoThreadsVerifyAtOnce() throws Exception {
        VGN vgn = reading.getVgn();
        X509Certificate certificate = card.cert("eid-auth");
        Callable<Void> check = () -> {
            // Each of the two threads makes 20000 calls on the same VGN and certificate, which
            // gives any shared state in the static verifier a chance to clash.
            for (int i = 0; i < 20000; i++) {
                VGNVerificationService.verifyVgn(vgn, certificate);
            }
            return null;
        };
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            for (Future<Void> run : pool.invokeAll(List.of(check, check))) {
                // get rethrows an exception from the task, wrapped in an ExecutionException, so a
                // failure in either thread fails the test.
                run.get();
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void changedIdentityFailsTheVgn() throws Exception {
        Path vg2 = card.mf.resolve("3D10/3D20/2F11");
        // The original bytes are kept so that finally can rewrite them.
        byte[] original = Files.readAllBytes(vg2);
        AdiVeSoyadi other = reading.getAdiVeSoyadi();
        other.setAd("Mehmet");
        // Only the name file changes and the VGN stays as the card holds it, so the name check
        // must fail while the identity number still passes.
        Files.write(vg2, other.encode());
        try {
            VGN vgn = reading.getVgn();
            assertFalse(reading.verify(reading.getAdiVeSoyadi(), vgn));
            assertTrue(reading.verify(reading.getTCKimlikNumarasi(), vgn));
            // This copy of the VGN gets the hash of the changed name file in place of the VG2 hash
            // and is encoded again. It then matches the new data but no longer the card's
            // signature, so verifyVGN must reject it.
            VGN changed = new VGN();
            changed.decode(vgn.getEncoded());
            changed.setHashVG2(EidCardFixture.sha256(other.encode()));
            changed.encode();
            assertFalse(reading.verifyVGN(changed, card.cert("eid-auth")));
        } finally {
            Files.write(vg2, original);
        }
    }

    @Test
    void t7AuthenticationCertificate() throws Exception {
        TCKKCertificateService service = container.getCertificateService();
        X509Certificate certificate = service.getKimlikDogrulamaCertificate();
        assertEquals(card.cert("eid-auth"), certificate);
        // Identity number, name and issuer are read from the certificate itself; the card serial
        // comes back as the certificate's serial number in decimal.
        assertEquals(Long.toString(EidCardFixture.TCKN), service.getTCKimlikNumarasi(certificate));
        assertEquals("Ahmet Yılmaz", service.getAdiVeSoyadi(certificate));
        assertEquals("Test Kimlik Kartı Yayıncısı", service.getCertificateIssuer(certificate));
        assertEquals(certificate.getSerialNumber().toString(), service.getCardSerialNumber(certificate));
        X509Certificate[] roots = {card.cert("root")};
        // Validation against the root passes with the flag both false and true; the next test
        // shows that with true, a revoked certificate changes the result.
        assertEquals(CertificateStatus.VALID, service.validateKimlikDogrulamaCertificate(roots, false));
        assertEquals(CertificateStatus.VALID, service.validateKimlikDogrulamaCertificate(roots, true));
    }

    @Test
    void untrustedOrRevokedAuthenticationCertificate() throws Exception {
        TCKKCertificateService service = container.getCertificateService();
        TCKKAPIException e = assertThrows(TCKKAPIException.class,
                () -> service.validateKimlikDogrulamaCertificate(new X509Certificate[] {card.cert("rsa")}, false));
        assertEquals(TCKKAPIError.CertificateException.getErrorCode(), e.getErrorCode());
        // The revoked state is switched off again in finally because the fixture is shared.
        card.revoked(true);
        try {
            assertEquals(CertificateStatus.REVOCATION_CHECK_FAILURE,
                    service.validateKimlikDogrulamaCertificate(new X509Certificate[] {card.cert("root")}, true));
        } finally {
            card.revoked(false);
        }
    }
}

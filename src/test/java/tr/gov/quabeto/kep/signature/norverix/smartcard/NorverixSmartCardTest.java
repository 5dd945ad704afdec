/*
 * Tests NorverixSmartCard against the SoftHSM2 token that SoftHsmToken builds. Every test installs
 * the test licence and opens a fresh session on the token's slot. Afterwards it logs out if the
 * test logged in, then closes the session. The tests cover listing the signing certificates, login
 * and PIN try counting, and signing. A standard JCA verifier checks each signature against the
 * certificate's public key, so the signer is not trusted to judge its own output.
 */
package tr.gov.quabeto.kep.signature.norverix.smartcard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.quabeto.kep.signature.norverix.TestLicence;

class NorverixSmartCardTest {

    /**
     * Fixed payload signed in every test, as UTF-8 bytes so the card signer and the JCA verifier
     * see identical input.
     */
    private static final byte[] DATA = "imzalanacak veri".getBytes(StandardCharsets.UTF_8);

    private SoftHsmToken token;

    private NorverixSmartCard card;

    @BeforeEach
    void openCard() throws Exception {
        // get() builds the token only once per JVM, so every test reuses the same slot and keys;
        // it must run before the card is made so that the driver link and the token exist when the
        // card first loads the driver.
        token = SoftHsmToken.get();
        TestLicence.install();
        card = new NorverixSmartCard(CardType.AKIS);
        card.openSession(token.slot);
    }

    @AfterEach
    void closeCard() throws Exception {
        // Logout is called only on a logged-in session, so tests that never logged in, or whose
        // login was refused, reach close without an extra call.
        if (card.isLogin()) {
            card.logout();
        }
        // The card offers no way to close its session, so SoftHsmToken.close does it through the
        // card's private field; otherwise each test would leave a session open on the shared
        // token.
        SoftHsmToken.close(card);
    }

    @Test
    void LC2_certificatesLoginAndSigners() throws Exception {
        assertTrue(card.isSessionActive());
        List<ECertificate> certificates = card.getSignatureECertificates();
        // Two certificates, matching the two keyed objects, rsa and ec, that SoftHsmToken imports.
        assertEquals(2, certificates.size());
        // The list order is not relied on: whichever entry has an RSA key is compared byte for
        // byte with the CA's rsa certificate file.
        assertArrayEquals(token.certificate("rsa").getEncoded(), certificates.get(certificates.get(0).asX509Certificate()
                .getPublicKey().getAlgorithm().equals("RSA") ? 0 : 1).getEncoded());
        // the root certificate on the card allows neither signing nor encryption
        assertTrue(card.getEncryptionECertificates().isEmpty());

        assertFalse(card.isLogin());
        card.login(SoftHsmToken.PIN);
        assertTrue(card.isLogin());
        for (ECertificate certificate : certificates) {
            BaseSigner signer = card.getSigner(certificate);
            // getSigner also records the signer as the selected one, and getSelectedSigner must
            // hand back that very object.
            assertSame(signer, card.getSelectedSigner());
            boolean ec = certificate.asX509Certificate().getPublicKey().getAlgorithm().equals("EC");
            // Expected algorithm per key type: ECDSA with SHA-384 for the EC key, RSA with SHA-256
            // otherwise; the verifier below is built from the matching JCA name.
            assertEquals(ec ? "ECDSA-with-SHA384" : "RSA-with-SHA256", signer.getSignatureAlgorithmStr());
            Signature verifier = Signature.getInstance(ec ? "SHA384withECDSA" : "SHA256withRSA");
            verifier.initVerify(certificate.asX509Certificate().getPublicKey());
            verifier.update(DATA);
            // The check runs off the card with the certificate's public key, so it proves the card
            // signed DATA with the private key that belongs to that certificate.
            assertTrue(verifier.verify(signer.sign(DATA)));
        }
    }

    @Test
    void wrongPinFailsAndLowersTheTries() throws Exception {
        // A fresh session reports 3 tries; one wrong PIN drops this to 2 without blocking, and the
        // correct PIN afterwards brings it back to 3.
        assertEquals(3, card.getTryPINCount());
        assertThrows(LoginException.class, () -> card.login("000000"));
        assertFalse(card.isLogin());
        assertEquals(2, card.getTryPINCount());
        assertFalse(card.pinBlocked());

        card.login(SoftHsmToken.PIN);
        assertEquals(3, card.getTryPINCount());
    }

    @Test
    void signerNeedsTheCertificateOnTheCardALoginAndTheLicence() throws Exception {
        // The seal certificate comes from the same CA but has no key on the token, so the signer
        // is refused up front.
        assertThrows(SmartCardException.class, () -> card.getSigner(new ECertificate(token.certificate("seal").getEncoded())));
        // Making a signer for a certificate on the card succeeds before login; the failure appears
        // only when sign is called.
        BaseSigner signer = card.getSigner(card.getSignatureECertificates().get(0));
        // the private key is seen only after login
        assertThrows(SmartCardException.class, () -> signer.sign(DATA));

        card.login(SoftHsmToken.PIN);
        // Clearing LicenseUtil's static license field by reflection makes signing fail even after
        // a good login. The finally block reinstalls the licence so later tests in the same JVM
        // still have one.
        Field license = LicenseUtil.class.getDeclaredField("license");
        license.setAccessible(true);
        license.set(null, null);
        try {
            assertThrows(SmartCardException.class, () -> signer.sign(DATA));
        } finally {
            TestLicence.install();
        }
    }
}

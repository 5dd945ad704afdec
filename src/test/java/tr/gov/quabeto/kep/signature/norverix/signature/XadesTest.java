/*
 * Signs a short UTF-8 XML message with the card's RSA key through NorverixXadesSigner at BES,
 * ES-XL and ESAv2 levels. Signed files are then upgraded with upgradeESA and NorverixXadesUpgrade
 * and verified with XadesSignatureVerifier. setUp works as in PadesTest: one card session and one
 * server for the class, with the time-stamp host pointed at the server's /tsa path through
 * PadesTest.with. The API config is PadesTest.api. Results are inspected by counting element start
 * tags in the signed bytes rather than by parsing them.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.KepServer;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignatureException;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;
import tr.gov.quabeto.kep.signature.norverix.upgrade.NorverixXadesUpgrade;
import tr.gov.quabeto.kep.signature.norverix.verification.KepVerificationException;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;
import tr.gov.quabeto.kep.signature.norverix.verification.XadesSignatureVerifier;

/**
 * XAdES signing and upgrading (LS10) and verification (LV4): the RSA key of the SoftHSM2 card, the stand-in TSA, the
 * shipped policies with the test CA's root and CRL in the %HOME% stores.
 */
class XadesTest {
    /**
     * The XML comment, the Turkish characters and the no attribute let LS10 check that signing
     * keeps the content as written. LV4 changes only the konu text.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ileti no=\"42\">\n  <!-- KEP iletisi -->\n"
            + "  <konu>Toplantı</konu>\n  <metin>Yarın saat 10:00'da toplanıyoruz.</metin>\n</ileti>\n";
    @TempDir
    static Path dir;
    /**
     * Built from HOME when the class loads; a missing HOME fails class initialisation. tearDown
     * deletes this directory.
     */
    static Path store = Paths.get(System.getenv("HOME"), "ImzagerMIM");
    static KepServer server;
    static NorverixSmartCard card;
    static ECertificate certificate;
    static BaseSigner signer;
    static KepSignatureTimestampConfig timestamp;

    @BeforeAll
    static void setUp() throws Exception {
        SoftHsmToken token = SoftHsmToken.trusted();
        server = KepServer.start(0, Files.writeString(dir.resolve("tx.txt"), ""), token.pki);
        // Created after the server starts because the URL embeds its port; the other time-stamp
        // settings keep the module's values.
        timestamp = PadesTest.with(KepSignatureTimestampConfig.class, SignatureModule.getInstance().getTimestampConfig(),
                "host", "http://localhost:" + server.port() + "/tsa");
        card = new NorverixSmartCard(CardType.AKIS);
        card.openSession(token.slot);
        card.login(SoftHsmToken.PIN);
        certificate = new ECertificate(token.certificate("rsa").getEncoded());
        // getSigner works only after the session is open and the PIN accepted; the session stays
        // open until tearDown.
        signer = card.getSigner(certificate);
    }

    @AfterAll
    static void tearDown() throws Exception {
        card.logout();
        SoftHsmToken.close(card);
        server.stop();
        // Logout comes before the token closes the card; then the store and policies are cleared.
        FileUtils.deleteDirectory(store.toFile());
        NorverixTestConfig.resetPolicies();
    }

    static NorverixXadesSigner xadesSigner(KepSignatureConfig config, KepSignatureTimestampConfig tsConfig) throws Exception {
        // Every XAdES signer gets the shared API config and the module's PDF signature config;
        // only the signature and time-stamp configs vary between tests.
        return new NorverixXadesSigner(config, PadesTest.api, tsConfig, SignatureModule.getInstance().getKepPdfSignatureConfig());
    }

    static byte[] sign(ESignatureType type) throws Exception {
        // A fresh signer with the module config and freshly encoded XML bytes on each call, so
        // every signature is independent.
        return xadesSigner(SignatureModule.getInstance().getKepSignatureConfig(), timestamp)
                .sign(type, new SignableByteArray(XML.getBytes(StandardCharsets.UTF_8)), signer, certificate, true);
    }

    static String file(byte[] content) throws Exception {
        return Files.write(Files.createTempFile(dir, "xades", ".xml"), content).toString();
    }

    /** How many elements of that local name (any prefix) the XML holds. */
    static int count(byte[] xml, String name) {
        // The name goes into the pattern unescaped. The optional \w+: admits any prefix, and the
        // required space or '>' after the name excludes closing tags, self-closing tags and longer
        // names. For "SigningCertificate", "<xades:SigningCertificate>" counts;
        // "<xades:SigningCertificateV2>" and "</xades:SigningCertificate>" do not.
        Matcher matcher = Pattern.compile("<(\\w+:)?" + name + "[ >]").matcher(new String(xml, StandardCharsets.UTF_8));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    @Test
    void LS10_signsBesXlAndEsaOnTheCardAndAddsArchiveTimeStamps() throws Exception {
        NorverixXadesSigner xades = xadesSigner(SignatureModule.getInstance().getKepSignatureConfig(), timestamp);
        byte[] bes = xades.sign(ESignatureType.TYPE_BES, new SignableByteArray(XML.getBytes(StandardCharsets.UTF_8)), signer, certificate, true);
        String text = new String(bes, StandardCharsets.UTF_8);
        assertTrue(text.contains("<konu>Toplantı</konu>") && text.contains("<!-- KEP iletisi -->"), text);
        // The ds:Signature must be the last child of ileti, with only whitespace after the closing
        // tag; (?s) lets .* cross line breaks.
        assertTrue(text.matches("(?s).*<ds:Signature .*</ds:Signature></ileti>\\s*"), text);
        // A BES carries the signing time and signing certificate once each and no signature time
        // stamp.
        assertEquals(1, count(bes, "SigningTime"));
        assertEquals(1, count(bes, "SigningCertificate"));
        assertEquals(0, count(bes, "SignatureTimeStamp"));

        byte[] xl = xades.sign(ESignatureType.TYPE_ESXLong, new SignableByteArray(XML.getBytes(StandardCharsets.UTF_8)), signer, certificate, true);
        assertEquals(1, count(xl, "SignatureTimeStamp"));
        // the root (the signer's and the TSA's issuer) and the TSA's certificate; the root's CRL
        assertEquals(2, count(xl, "EncapsulatedX509Certificate"));
        assertEquals(1, count(xl, "EncapsulatedCRLValue"));
        // ES-XL adds validation data but no archive time stamp.
        assertEquals(0, count(xl, "ArchiveTimeStamp"));

        byte[] esa = xades.sign(ESignatureType.TYPE_ESAv2, new SignableByteArray(XML.getBytes(StandardCharsets.UTF_8)), signer, certificate, true);
        assertEquals(1, count(esa, "ArchiveTimeStamp"));
        byte[] tsa = SoftHsmToken.get().certificate("tsa").getEncoded();
        // The archive time-stamp certificate reported by the signer must be the token's TSA
        // certificate.
        assertArrayEquals(tsa, xades.getArchiveTimestampCertificate().getEncoded());

        // upgradeESA raises the BES file to ESA in one step, adding the signature time stamp, the
        // certificate values and an archive time stamp. getBaseSignature then returns the same
        // bytes.
        byte[] upgraded = xades.upgradeESA(file(bes));
        assertArrayEquals(upgraded, xades.getBaseSignature());
        assertEquals(1, count(upgraded, "SignatureTimeStamp"));
        assertEquals(1, count(upgraded, "CertificateValues"));
        assertEquals(1, count(upgraded, "ArchiveTimeStamp"));

        NorverixXadesUpgrade upgrade = new NorverixXadesUpgrade(file(esa), SignatureModule.getInstance().getKepSignatureConfig(),
                PadesTest.api, timestamp, SignatureModule.getInstance().getKepPdfSignatureConfig());
        // A second archive time stamp on an ESA file: the count becomes 2, the certificate list
        // holds one entry for each, and index 1 is again the TSA's certificate.
        byte[] twice = upgrade.addArchiveTimeStamp();
        assertEquals(2, count(twice, "ArchiveTimeStamp"));
        assertEquals(2, upgrade.getArchiveTimestampCertificateList().size());
        assertArrayEquals(tsa, upgrade.getArchiveTimestampCertificateList().get(1).getEncoded());
        // Both upgrade routes must still verify as a whole.
        for (byte[] signed : new byte[][] {upgraded, twice}) {
            assertTrue(new XadesSignatureVerifier(file(signed)).verify().isVerified());
        }
    }

    @Test
    void signedDataIsRefusedWhenCheckedAndTheTimeStampServerMustAnswer() throws Exception {
        // checkSignature is switched on only in this proxy; the module's config stays unchanged
        // for the other tests.
        KepSignatureConfig checking = PadesTest.with(KepSignatureConfig.class, SignatureModule.getInstance().getKepSignatureConfig(),
                "checkSignature", true);
        SignableByteArray signed = new SignableByteArray(sign(ESignatureType.TYPE_BES));
        // The input already holds a XAdES BES, so signing it again with the check on is refused.
        assertThrows(AlreadySignedDataException.class,
                () -> xadesSigner(checking, timestamp).sign(ESignatureType.TYPE_BES, signed, signer, certificate, true));
        // data that is not XML passes the check (it holds no signature) and then fails as XML
        KepSignatureException notXml = assertThrows(KepSignatureException.class, () -> xadesSigner(checking, timestamp)
                .sign(ESignatureType.TYPE_BES, new SignableByteArray("düz metin".getBytes(StandardCharsets.UTF_8)), signer, certificate, true));
        // The parse failure arrives wrapped: a KepSignatureException whose cause is the
        // SAXException.
        assertInstanceOf(org.xml.sax.SAXException.class, notXml.getCause());

        // Only host changes, to a path other than /tsa, from which the test expects no time stamp.
        KepSignatureTimestampConfig down = PadesTest.with(KepSignatureTimestampConfig.class, timestamp,
                "host", "http://localhost:" + server.port() + "/yok");
        KepSignatureException failed = assertThrows(KepSignatureException.class, () -> xadesSigner(SignatureModule.getInstance()
                .getKepSignatureConfig(), down).sign(ESignatureType.TYPE_ESXLong, new SignableByteArray(XML.getBytes(StandardCharsets.UTF_8)), signer, certificate, true));
        // At ES-XL the time-stamp failure surfaces as a KepSignatureException with an
        // XMLSignatureException as its cause.
        assertInstanceOf(XMLSignatureException.class, failed.getCause());
    }

    @Test
    void LV4_verifiesEachLevelAndFailsAChangedElement() throws Exception {
        // bes keeps the first result, and besLog its log message captured at once, for the
        // comparison after the loop.
        SignatureVerificationResult bes = null;
        String besLog = null;
        for (ESignatureType type : new ESignatureType[] {ESignatureType.TYPE_BES, ESignatureType.TYPE_ESXLong, ESignatureType.TYPE_ESAv2}) {
            // Each level is signed afresh, written to its own temp file and verified; the signer
            // certificate must be the card's RSA certificate.
            XadesSignatureVerifier verifier = new XadesSignatureVerifier(file(sign(type)));
            SignatureVerificationResult result = verifier.verify();
            assertTrue(result.isVerified(), type + ": " + result.getLogMessage());
            assertEquals(certificate, verifier.getSignerCertificate());
            if (bes == null) {
                bes = result;
                besLog = result.getLogMessage();
            }
        }
        // Compares the BES log read after the ES-XL and ESAv2 verifications with the copy taken at
        // once, so verifying must not alter results already returned.
        assertEquals(besLog, bes.getLogMessage(), "a later verification leaves the first result as it was");
        // Changing the konu text alters the signed document while the signature elements stay
        // untouched.
        String changed = new String(sign(ESignatureType.TYPE_ESAv2), StandardCharsets.UTF_8).replace("<konu>Toplantı", "<konu>İptal");
        // The stream constructor verifies the changed text without writing a file.
        SignatureVerificationResult result = new XadesSignatureVerifier(new ByteArrayInputStream(changed.getBytes(StandardCharsets.UTF_8))).verify();
        assertFalse(result.isVerified());
        // The failure is reported for the reference with the empty URI, which in XML signatures
        // covers the whole enclosing document.
        assertTrue(result.getLogMessage().contains("GEÇERSİZ: Referans \"\" özeti"), result.getLogMessage());
    }

    @Test
    void configurationErrorsAreReportedAsTheVerifierReportsThem() throws Exception {
        String signed = file(sign(ESignatureType.TYPE_BES));
        // a missing XML signature configuration: KepVerificationException, as for the other verifiers
        XadesSignatureVerifier missing = new XadesSignatureVerifier(signed);
        // The field is replaced before verify runs, so the set-up looks for a file that was never
        // written to dir.
        xmlConfigFile(missing, dir.resolve("yok.xml").toUri().toURL());
        // The FileNotFoundException arrives as the cause of a KepVerificationException.
        assertInstanceOf(FileNotFoundException.class, assertThrows(KepVerificationException.class, missing::verify).getCause());
        // a configuration it cannot read: XMLSignatureException with the set-up's message
        XadesSignatureVerifier unreadable = new XadesSignatureVerifier(signed);
        // A well-formed file holding an element the set-up does not accept.
        xmlConfigFile(unreadable, Files.writeString(dir.resolve("bozuk.xml"), "<xml-signature-config><bilinmeyen/></xml-signature-config>").toUri().toURL());
        KepVerificationException failed = assertThrows(KepVerificationException.class, unreadable::verify);
        // The cause carries the set-up's own message unchanged.
        assertEquals("Zaman damgası bilgileri hatalı.", failed.getCause().getMessage());
    }

    /** Points the set-up at another XML signature configuration file, as if the settings named it. */
    static void xmlConfigFile(AbstractNorverixConfig config, URL file) throws Exception {
        // getDeclaredField finds only fields declared in AbstractNorverixConfig itself, so the
        // verifier is reached through that superclass. setAccessible lifts the access check
        // whatever the field's modifier.
        Field field = AbstractNorverixConfig.class.getDeclaredField("xmlConfigFile");
        field.setAccessible(true);
        field.set(config, file);
    }
}

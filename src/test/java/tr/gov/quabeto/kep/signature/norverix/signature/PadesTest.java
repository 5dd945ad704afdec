/*
 * Signs a two-page PDF built in setUp with the RSA key on the SoftHSM2 card, through
 * NorverixPadesSigner and KepPadesSigner. Each result is checked with PadesSignatureVerifier and
 * by reading the signature dictionaries back with PDFBox. setUp opens one card session, starts a
 * server and points the time-stamp host at its /tsa path. Every test shares that session, the
 * signer, the certificate and the unsigned pdf bytes. tearDown logs out, stops the server and
 * removes the store. Configs are the module's own objects wrapped by with(), which answers chosen
 * methods with fixed values and passes the rest to the base object.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.KepServer;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.quabeto.kep.digitalsignature.config.NorverixApiConfigImpl;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;
import tr.gov.quabeto.kep.signature.norverix.upgrade.NorverixPadesUpgrade;
import tr.gov.quabeto.kep.signature.norverix.verification.KepVerificationException;
import tr.gov.quabeto.kep.signature.norverix.verification.PadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;

/**
 * PAdES through the e-signature API (LS8), through iText (LS9) and its verification (LV3): the RSA key of the
 * SoftHSM2 card, the stand-in TSA, the shipped policies with the test CA's root and CRL in the %HOME% stores.
 */
class PadesTest {
    /**
     * JUnit fills this static field once for the class, so the server's tx.txt and every file
     * written by file() land in one directory that is removed after the class.
     */
    @TempDir
    static Path dir;
    /**
     * Built from the HOME environment variable when the class loads; with HOME unset, Paths.get
     * receives null and class initialisation fails. tearDown deletes this whole directory.
     */
    static Path store = Paths.get(System.getenv("HOME"), "ImzagerMIM");
    static KepServer server;
    static NorverixSmartCard card;
    static ECertificate certificate;
    static BaseSigner signer;
    /**
     * Also used by XadesTest. Only updateLanguage is overridden, to answer false; every other
     * setting comes from NorverixApiConfigImpl.
     */
    static KepNorverixApiConfig api = new NorverixApiConfigImpl() {
        @Override
        public boolean updateLanguage() {
            return false;
        }
    };
    static KepSignatureTimestampConfig timestamp;
    static byte[] pdf;

    @BeforeAll
    static void setUp() throws Exception {
        SoftHsmToken token = SoftHsmToken.trusted();
        // Files.writeString creates an empty tx.txt and returns its path, which the server
        // receives together with the token's PKI. Port 0 is passed, so the URL below takes the
        // port from port().
        server = KepServer.start(0, Files.writeString(dir.resolve("tx.txt"), ""), token.pki);
        // Must follow the server start because the host URL embeds the server's port; all other
        // time-stamp settings keep the module's values.
        timestamp = with(KepSignatureTimestampConfig.class, SignatureModule.getInstance().getTimestampConfig(),
                "host", "http://localhost:" + server.port() + "/tsa");
        card = new NorverixSmartCard(CardType.AKIS);
        // The order is needed: a session on the token's slot, then login with the PIN, and only
        // then getSigner for the RSA certificate. The session stays open for every test until
        // tearDown.
        card.openSession(token.slot);
        card.login(SoftHsmToken.PIN);
        certificate = new ECertificate(token.certificate("rsa").getEncoded());
        signer = card.getSigner(certificate);

        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Two A4 pages with one line of 14-point Helvetica each, 72 points from the left and
            // 760 up, so page indexes 0 and 1 both exist for the visible-signature checks.
            for (String text : new String[] {"Birinci sayfa", "İkinci sayfa"}) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    content.newLineAtOffset(72, 760);
                    // Standard 14 Helvetica uses WinAnsi encoding, which has no dotted capital I,
                    // and PDFBox's showText throws for a character it cannot encode. Replacing it
                    // keeps the text writable.
                    content.showText(text.replace('İ', 'I'));
                    content.endText();
                }
            }
            doc.save(out);
            // These bytes are never altered afterwards; each signing wraps the same array in a new
            // SignableByteArray.
            pdf = out.toByteArray();
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Logs out before the token closes the card, then stops the server. The store directory is
        // deleted and the policies reset, leaving neither behind.
        card.logout();
        SoftHsmToken.close(card);
        server.stop();
        FileUtils.deleteDirectory(store.toFile());
        NorverixTestConfig.resetPolicies();
    }

    /** The interface's object base with the given methods answering the given values. */
    @SuppressWarnings("unchecked")
    static <T> T with(Class<T> type, T base, Object... nameValues) {
        // nameValues alternates names and values, so ("host", url) becomes host→url. An odd count
        // throws ArrayIndexOutOfBoundsException at nameValues[i + 1], and a repeated name keeps
        // the later value.
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            values.put((String) nameValues[i], nameValues[i + 1]);
        }
        // Every call goes through the handler, including equals, hashCode and toString. A name in
        // the map answers its stored value whatever the arguments, so all overloads of that name
        // are replaced, and the value must fit the return type or the call fails on cast or
        // unboxing. Any other call runs on base, and an exception from base arrives wrapped by
        // reflection.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> values.containsKey(method.getName()) ? values.get(method.getName()) : method.invoke(base, args));
    }

    static KepPdfSignatureConfig pdfConfig(boolean visible) {
        // Sets the visible signature on or off and places it on page 2 at x 300, y 80, 220 wide
        // and 60 high; the widget rectangle checked in ls8 follows from these numbers.
        return with(KepPdfSignatureConfig.class, SignatureModule.getInstance().getKepPdfSignatureConfig(), "visibleSignature", visible,
                "page", 2, "x", 300, "y", 80, "width", 220, "height", 60);
    }

    static NorverixPadesSigner padesSigner(boolean visible) throws Exception {
        // A fresh signer on every call. ls8 keeps one in esaSigner because
        // getArchiveTimestampCertificate is read from the same object that signed.
        return new NorverixPadesSigner(SignatureModule.getInstance().getKepSignatureConfig(), api, timestamp, pdfConfig(visible));
    }

    static String file(byte[] content) throws Exception {
        // createTempFile picks a new name in dir on each call, so no verifier reads a file written
        // for another.
        return Files.write(Files.createTempFile(dir, "pades", ".pdf"), content).toString();
    }

    /** Verifies the PDF with PadesSignatureVerifier; returns its signature dictionaries. */
    static List<PDSignature> assertVerified(byte[] signed) throws Exception {
        PadesSignatureVerifier verifier = new PadesSignatureVerifier(file(signed));
        // The message argument is evaluated before assertTrue runs, so verify() is called twice
        // here. The check takes isVerified from the first call and the log message from the
        // second.
        assertTrue(verifier.verify().isVerified(), verifier.verify().getLogMessage());
        assertEquals(certificate, verifier.getSignerCertificate());
        // The dictionaries come from a separate PDFBox parse of the same bytes, independent of the
        // verifier.
        try (PDDocument doc = Loader.loadPDF(signed)) {
            return doc.getSignatureDictionaries();
        }
    }

    @Test
    void ls8_signsBesInvisibleAndVisibleEsxlAndEsaWithTheCard() throws Exception {
        // BES with the invisible config gives exactly one signature dictionary, with the CAdES
        // detached subfilter.
        List<PDSignature> bes = assertVerified(padesSigner(false).sign(ESignatureType.TYPE_BES, new SignableByteArray(pdf), signer, certificate, true));
        assertEquals(1, bes.size());
        assertEquals("ETSI.CAdES.detached", bes.get(0).getSubFilter());

        byte[] visible = padesSigner(true).sign(ESignatureType.TYPE_BES, new SignableByteArray(pdf), signer, certificate, true);
        assertVerified(visible);
        try (PDDocument doc = Loader.loadPDF(visible)) {
            PDAnnotationWidget widget = doc.getSignatureFields().get(0).getWidgets().get(0);
            // pdf.page counts from 1, so the config's page 2 puts the widget on PDFBox index 1 and
            // leaves page 0 without annotations.
            assertEquals(doc.getPage(1).getCOSObject(), widget.getPage().getCOSObject(), "the page of pdf.page");
            PDRectangle rect = widget.getRectangle();
            // Lower-left is (x, y) = (300, 80); upper-right is (x + width, y + height) = (300 +
            // 220, 80 + 60) = (520, 140).
            assertEquals(List.of(300f, 80f, 520f, 140f), List.of(rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getUpperRightX(), rect.getUpperRightY()));
            assertTrue(doc.getPage(0).getAnnotations().isEmpty());
        }

        byte[] xl = padesSigner(false).sign(ESignatureType.TYPE_ESXLong, new SignableByteArray(pdf), signer, certificate, true);
        List<PDSignature> xlSignatures = assertVerified(xl);
        // ES-XL adds a second signature dictionary at index 1: a document time stamp with the RFC
        // 3161 subfilter.
        assertEquals("ETSI.RFC3161", xlSignatures.get(1).getSubFilter());
        try (PDDocument doc = Loader.loadPDF(xl)) {
            // The catalog's DSS dictionary holds the validation data, expected as three
            // certificates and one CRL.
            COSDictionary dss = doc.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS"));
            assertEquals(3, dss.getCOSArray(COSName.getPDFName("Certs")).size(), "rsa, tsa and root");
            assertEquals(1, dss.getCOSArray(COSName.getPDFName("CRLs")).size());
        }

        NorverixPadesSigner esaSigner = padesSigner(false);
        // ESAv2 yields three signature dictionaries in all, and the archive time-stamp certificate
        // must equal the token's TSA certificate.
        assertEquals(3, assertVerified(esaSigner.sign(ESignatureType.TYPE_ESAv2, new SignableByteArray(pdf), signer, certificate, true)).size());
        assertArrayEquals(SoftHsmToken.get().certificate("tsa").getEncoded(), esaSigner.getArchiveTimestampCertificate().getEncoded());
    }

    @Test
    void ls9_itextSignsGivesTheBytesToSignAndAddsADocumentTimestamp() throws Exception {
        // KepPadesSigner is called with the last sign argument false, unlike the
        // NorverixPadesSigner calls, and its signature carries the adbe.pkcs7.detached subfilter.
        KepPadesSigner kepSigner = new KepPadesSigner(SignatureModule.getInstance().getKepSignatureConfig(), api, timestamp, pdfConfig(true));
        byte[] signed = kepSigner.sign(ESignatureType.TYPE_BES, new SignableByteArray(pdf), signer, certificate, false);
        assertEquals("adbe.pkcs7.detached", assertVerified(signed).get(0).getSubFilter());
        // the card's EC (P-384) key: its signing-certificate-v2 holds a SHA-384 hash; a second result leaves the first
        SignatureVerificationResult rsa = new PadesSignatureVerifier(file(signed)).verify();
        ECertificate ec = new ECertificate(SoftHsmToken.get().certificate("ec").getEncoded());
        SignatureVerificationResult ecResult = new PadesSignatureVerifier(file(kepSigner.sign(ESignatureType.TYPE_BES,
                new SignableByteArray(pdf), card.getSigner(ec), ec, false))).verify();
        assertTrue(ecResult.isVerified() && ecResult.getLogMessage().endsWith(":EC)"), ecResult.getLogMessage());
        assertTrue(rsa.getLogMessage().endsWith(":RSA)"), rsa.getLogMessage());

        // ISO-8859-1 maps each byte to exactly one char, so the raw PDF bytes can be searched as
        // text without decoding errors.
        String toBeSigned = new String(KepPadesSigner.getToBeSignedPdfData(new SignableByteArray(pdf), pdfConfig(true)), StandardCharsets.ISO_8859_1);
        assertTrue(toBeSigned.startsWith("%PDF") && toBeSigned.contains("/ByteRange") && toBeSigned.contains("/adbe.pkcs7.detached"));
        // The bytes to sign include the header, the ByteRange and the subfilter, but not the
        // zero-filled placeholder reserved for the signature contents.
        assertFalse(toBeSigned.contains("<0000000000"), "the reserved signature value is left out");

        NorverixPadesUpgrade upgrade = new NorverixPadesUpgrade(SignatureModule.getInstance().getKepSignatureConfig(), api, timestamp, pdfConfig(false));
        // Time-stamping the KepPadesSigner output appends an RFC 3161 dictionary after the
        // original signature, and both must verify.
        List<PDSignature> stamped = assertVerified(upgrade.addDocumentTimestamp(new SignableByteArray(signed)));
        assertEquals(List.of("adbe.pkcs7.detached", "ETSI.RFC3161"), List.of(stamped.get(0).getSubFilter(), stamped.get(1).getSubFilter()));

        // A PDF with no signature at all has nothing to time-stamp, and the upgrade reports that
        // with this exact message.
        KepSignatureException none = assertThrows(KepSignatureException.class, () -> upgrade.addDocumentTimestamp(new SignableByteArray(pdf)));
        assertEquals("İşlem yapılabilecek imza konteyneri bulunamadı!", none.getMessage());
    }

    @Test
    void lv3_verifiesAndRefusesAChangedByteAndAPdfWithoutSignature() throws Exception {
        byte[] signed = padesSigner(false).sign(ESignatureType.TYPE_BES, new SignableByteArray(pdf), signer, certificate, true);
        PadesSignatureVerifier verifier = new PadesSignatureVerifier(file(signed));
        assertTrue(verifier.verify().isVerified());
        assertEquals(1, verifier.getSignatures().size());

        signed[10] ^= 1; // in the header's binary comment: the PDF still reads, the signed bytes differ
        PadesSignatureVerifier changed = new PadesSignatureVerifier(file(signed));
        // One flipped bit is enough: the verifier must return a failed result naming
        // CONTAINS_INVALID rather than throw.
        assertFalse(changed.verify().isVerified());
        assertTrue(changed.verify().getLogMessage().contains("CONTAINS_INVALID"), changed.verify().getLogMessage());

        // An unsigned PDF does not give a failed result; constructing or verifying throws
        // KepVerificationException.
        assertThrows(KepVerificationException.class, () -> new PadesSignatureVerifier(file(pdf)).verify());
    }

    @Test
    void signatureConfigIsReadAndItsErrorsReported(@TempDir Path base) throws Exception {
        // With an empty base directory, getSignatureContext fails before any signing, with a
        // message starting "Pdf policy file cannot found".
        AbstractNorverixConfig missing = new AbstractNorverixConfig(NorverixTestConfig.config(base));
        FileNotFoundException none = assertThrows(FileNotFoundException.class, () -> missing.getSignatureContext(timestamp));
        assertTrue(none.getMessage().startsWith("Pdf policy file cannot found"), none.getMessage());

        Path config = Files.createDirectories(base.resolve("config"));
        // Both certificate-validation policies are copied from the test classpath, so only the
        // signature config file can be at fault in the next step.
        for (String policy : new String[] {"certval-policy.xml", "certval-policy-malimuhur.xml"}) {
            FileUtils.copyURLToFile(getClass().getResource("/config/" + policy), config.resolve(policy).toFile());
        }
        // A well-formed file that is not a signature configuration exists but cannot be loaded,
        // giving "cannot load" instead of "cannot found".
        Files.writeString(config.resolve("esya-signature-config.xml"), "<ayarlar/>");
        FileNotFoundException wrong = assertThrows(FileNotFoundException.class,
                () -> new AbstractNorverixConfig(NorverixTestConfig.config(base)).getSignatureContext(timestamp));
        assertTrue(wrong.getMessage().startsWith("Pdf policy file cannot load"), wrong.getMessage());

        // the file's default: a new signature carries a signature time stamp, so BES is already ES_T
        Files.writeString(config.resolve("esya-signature-config.xml"), "<signature-config><sign-with-timestamp>true</sign-with-timestamp></signature-config>");
        NorverixPadesSigner stamping = new NorverixPadesSigner(SignatureModule.getInstance().getKepSignatureConfig(),
                NorverixTestConfig.config(base), timestamp, pdfConfig(false));
        byte[] signed = stamping.sign(ESignatureType.TYPE_EST, new SignableByteArray(pdf), signer, certificate, true);
        assertEquals(1, assertVerified(signed).size(), "no document time stamp needed");
        // readContainer parses the signed bytes with the e-signature API. The single PAdES
        // signature must carry exactly one time stamp, the one added while signing.
        PAdESSignature signature = (PAdESSignature) SignatureFactory.readContainer(new ByteArrayInputStream(signed), null).getSignatures().get(0);
        assertEquals(1, signature.getAllTimestampInfos().size());
    }

    @Test
    void timeStampServerErrorsStopTheUpgrade() throws Exception {
        // Only host changes, to a path other than /tsa on the same server, and the test expects no
        // time stamp from it.
        KepSignatureTimestampConfig down = with(KepSignatureTimestampConfig.class, timestamp, "host", "http://localhost:" + server.port() + "/yok");
        KepSignatureException failed = assertThrows(KepSignatureException.class, () -> new NorverixPadesSigner(
                SignatureModule.getInstance().getKepSignatureConfig(), api, down, pdfConfig(false))
                .sign(ESignatureType.TYPE_EST, new SignableByteArray(pdf), signer, certificate, true));
        // ES-T needs a time stamp, so sign fails with KepSignatureException carrying this message
        // text.
        assertTrue(failed.getMessage().contains("Zaman damgası alınamadı"), failed.getMessage());
    }
}

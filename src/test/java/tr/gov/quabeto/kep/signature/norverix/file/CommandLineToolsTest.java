package tr.gov.quabeto.kep.signature.norverix.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ca.TestCa;
import standin.server.KepServer;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;
import tr.gov.quabeto.kep.signature.norverix.verification.CadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.utility.Base64Utils;

/**
 * The command-line tools run as their users run them (ToolRun), on the SoftHSM2 token standing in for the HSM
 * (settings hsm.slotLabel, hsm.pin, hsm.certificateSerial as system properties), the token's test CA trusted.
 * The children see a copy of the token directory with one more token, "AKIS ESKI", holding an expired certificate.
 */
class CommandLineToolsTest {
    private static final Path STORE = Paths.get(System.getenv("HOME"), "ImzagerMIM");
    private static final Locale LOCALE = Locale.getDefault();

    @TempDir
    static Path dir;

    private static SoftHsmToken token;
    private static KepServer server;
    private static List<String> settings;
    private static Map<String, String> env;
    private static String rsaSerial;
    private static final Map<String, ToolRun> signed = new LinkedHashMap<>();

    @BeforeAll
    static void setUp() throws Exception {
        token = SoftHsmToken.trusted();
        rsaSerial = new ECertificate(token.certificate("rsa").getEncoded()).getSerialNumberHex();
        server = KepServer.start(0, Files.writeString(dir.resolve("tx.txt"), ""), token.pki);
        settings = List.of("hsm.slotLabel=" + SoftHsmToken.LABEL, "hsm.pin=" + SoftHsmToken.PIN, "hsm.certificateSerial=" + rsaSerial,
                "timestamp.host=http://localhost:" + server.port() + "/tsa");

        Path conf = dir.resolve("softhsm2.conf");
        FileUtils.copyDirectory(Path.of(System.getenv("SOFTHSM2_CONF")).resolveSibling("tokens").toFile(), dir.resolve("tokens").toFile());
        Files.writeString(conf, "directories.tokendir = " + dir.resolve("tokens") + "\nobjectstore.backend = file\nlog.level = ERROR\n");
        env = Map.of("SOFTHSM2_CONF", conf.toString());
        TestCa.write(dir.resolve("old"), "days=0", "rsa=Eski Sertifika");
        String slot = run("softhsm2-util", "--init-token", "--free", "--label", "AKIS ESKI", "--so-pin", SoftHsmToken.SO_PIN,
                "--pin", SoftHsmToken.PIN).replaceAll("(?s).*reassigned to slot (\\d+).*", "$1");
        run("pkcs11-tool", "--module", SoftHsmToken.SOFTHSM_LIB, "--slot", slot, "--login", "--pin", SoftHsmToken.PIN,
                "--write-object", dir.resolve("old/rsa.crt").toString(), "--type", "cert", "--id", "01");
        Files.writeString(dir.resolve("data.txt"), "KEP iletisi: imzalanacak içerik");
        Files.writeString(dir.resolve("ek.txt"), "KEP iletisinin eki");
        Files.writeString(dir.resolve("data.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ileti><konu>Merhaba</konu></ileti>");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(dir.resolve("data.pdf").toFile());
        }
        // the files LT1 makes and the verifiers read: FILE.p7s (attached), ek.txt.p7s (detached), .eml, .xml, .pdf
        String[][] jobs = {{"data.txt", "CADES", "true"}, {"ek.txt", "CADES", "false"}, {"data.txt", "SMIME", "true"},
            {"data.xml", "XADES", "true"}, {"data.pdf", "PADES", "true"}};
        for (String[] job : jobs) {
            signed.put(job[0] + "." + SignatureFileType.findEnumValue(job[1]).getExtension(), tool("", "FileSigner", job[0], job[1], "BES", job[2]));
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        server.stop();
        FileUtils.deleteDirectory(STORE.toFile());
        NorverixTestConfig.resetPolicies();
        Locale.setDefault(LOCALE);
    }

    private static String run(String... aCommand) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(aCommand).redirectErrorStream(true);
        builder.environment().putAll(env);
        Process process = builder.start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    private static ToolRun tool(String aInput, String aTool, String... aArgs) throws Exception {
        return ToolRun.run(dir, env, aInput, settings, aTool, aArgs);
    }

    private static String path(String aName) {
        return dir.resolve(aName).toString();
    }

    @Test
    void LT1_fileSignerSignsEachFileTypeWithTheCertificateOfTheSettingsAndListsTheSlots() throws Exception {
        signed.forEach((file, run) -> {
            assertEquals(0, run.exit, run.out);
            assertTrue(run.out.contains("Certificate:C=TR,SERIALNUMBER=10000000146,CN=Ahmet Yılmaz") && Files.isRegularFile(dir.resolve(file)), run.out);
        });
        ToolRun slots = tool("", "FileSigner", "slotID");
        assertTrue(slots.out.contains("Slot Label: " + SoftHsmToken.LABEL) && slots.out.contains("Sertifika Serial: " + rsaSerial), slots.out);

        ToolRun missing = tool("", "FileSigner", path("data.txt"), "CADES", "BES");
        assertEquals(1, missing.exit, missing.out);
        assertTrue(missing.out.contains("Göndermiş olduğunuz parametreler eksik"), missing.out);
        ToolRun unknownSerial = ToolRun.run(dir, env, "", List.of("hsm.slotLabel=" + SoftHsmToken.LABEL + " ", "hsm.certificateSerial=ff"),
                "FileSigner", "data.txt", "CADES", "BES", "true");
        assertTrue(unknownSerial.out.contains("SlotID: ") && unknownSerial.out.contains("Serial numarasına ait HSM'de sertifika bulunamadı. Serial: ff"),
                unknownSerial.out);
    }

    @Test
    void LT2_fileHashSignerSignsAHashVerifiesListsTheSlotsAndSignsWithAPinTypedIn() throws Exception {
        Files.writeString(dir.resolve("hash.txt"), "Özeti imzalanacak dosya");
        ToolRun hash = tool("", "FileHashSigner", "hash.txt", DigestUtils.sha256Hex(Files.readAllBytes(dir.resolve("hash.txt"))));
        assertTrue(hash.out.contains("Dogrulama Sonuç\t:true") && Files.isRegularFile(dir.resolve("hash.txt.p7s")), hash.out);
        ToolRun otherHash = tool("", "FileHashSigner", "hash.txt", DigestUtils.sha256Hex("başka içerik"));
        assertTrue(otherHash.out.contains("özeti imzadaki mesaj özetiyle uyuşmuyor"), otherHash.out);
        ToolRun test = tool("", "FileHashSigner", "test");
        assertTrue(test.out.contains("Dogrulama Sonuç\t:true") && Files.isRegularFile(dir.resolve("testfile.p7s")), test.out);
        ToolRun missing = tool("", "FileHashSigner");
        assertTrue(missing.out.contains("ArrayIndexOutOfBoundsException"), missing.out);

        ToolRun all = tool("", "FileHashSigner", "slotList");
        assertEquals(0, all.exit, all.out);
        assertTrue(all.out.contains("SLabel: " + SoftHsmToken.LABEL) && all.out.contains("Serial: " + rsaSerial), all.out);
        assertTrue(all.out.contains("CN=Eski Sertifika"), all.out);
        ToolRun valid = tool("", "FileHashSigner", "slotListAktif");
        assertTrue(valid.out.contains("Serial: " + rsaSerial) && !valid.out.contains("Eski Sertifika"), valid.out);
        // the tests' own token alone: a PIN piped in reaches only the first certificate listed (a Scanner for each)
        ToolRun pin = ToolRun.run(dir, Map.of(), SoftHsmToken.PIN + "\n", settings, "FileHashSigner", "slotListTest");
        assertTrue(pin.out.contains("İmzalı dosya out/" + token.slot + ".p7s dizinine kaydedildi"), pin.out);
        ToolRun verify = tool("", "FileHashSigner", "verify", "out/" + token.slot + ".p7s");
        assertTrue(verify.out.contains("Imza doğrulama işlemi başarılı."), verify.out);
        ToolRun wrongPin = tool("654321\n", "FileHashSigner", "slotListTest");
        assertEquals(0, wrongPin.exit, wrongPin.out);
        assertTrue(wrongPin.out.contains("PIN hatalı"), wrongPin.out);
    }

    @Test
    void LT3_kepSignatureVerifierVerifiesEachTypeAndADetachedCadesAgainstItsContent() throws Exception {
        String[][] jobs = {{"data.txt.p7s", "CADES", "false"}, {"ek.txt.p7s", "CADES", "true"}, {"data.txt.eml", "SMIME", "false"},
            {"data.xml.xml", "XADES", "false"}, {"data.pdf.pdf", "PADES", "false"}};
        for (String[] job : jobs) {
            ToolRun run = tool("", "KepSignatureVerifier", job);
            assertTrue(run.exit == 0 && run.out.contains("Imza Doğrulama Sonucu: true"), run.out);
        }
        ToolRun otherContent = tool("", "KepSignatureVerifier", "ek.txt.p7s", "CADES", "true", "data.txt");
        assertTrue(otherContent.out.contains("Imza Doğrulama Sonucu: false"), otherContent.out);
        ToolRun missing = tool("", "KepSignatureVerifier", "ek.txt.p7s");
        assertTrue(missing.out.contains("SIGNATURE_TYPE: SMIME, CADES, XADES, PADES"), missing.out);
    }

    @Test
    void LT4_eSignVerifierExitsWithOneOnlyForAVerifiedSignatureOfTheHashAndIdentityNumber() throws Exception {
        byte[] data = Files.readAllBytes(dir.resolve("data.txt"));
        byte[] ek = Files.readAllBytes(dir.resolve("ek.txt"));
        String hash = Base64Utils.toBase64(DigestUtils.sha256(data));
        String[][] jobs = {{"data.txt.p7s", "CADES", hash, ""}, {"ek.txt.p7s", "CADES", Base64Utils.toBase64(DigestUtils.sha256(ek)), Base64Utils.toBase64(ek)},
            {"data.txt.eml", "SMIME", hash, ""}, {"data.xml.xml", "XADES", hash, ""}, {"data.pdf.pdf", "PADES", hash, ""}};
        for (String[] job : jobs) {
            ToolRun run = tool("", "ESignVerifier", job[0], job[1], "10000000146", job[2], job[3]);
            assertEquals(1, run.exit, run.out);
        }
        String otherHash = Base64Utils.toBase64(DigestUtils.sha256(ek));
        ToolRun wrongHash = tool("", "ESignVerifier", "data.txt.p7s", "CADES", "10000000146", otherHash, "");
        assertEquals(0, wrongHash.exit, wrongHash.out);
        assertTrue(wrongHash.out.contains("Imza icindeki Hash Degeri: " + hash), wrongHash.out);
        ToolRun wrongContent = tool("", "ESignVerifier", "ek.txt.p7s", "CADES", "10000000146", otherHash, Base64Utils.toBase64(data));
        assertEquals(0, wrongContent.exit, wrongContent.out);
        ToolRun wrongIdentity = tool("", "ESignVerifier", "data.pdf.pdf", "PADES", "10000000147", hash, "");
        assertEquals(0, wrongIdentity.exit, wrongIdentity.out);
        assertTrue(wrongIdentity.out.contains("Sertifikada ki TC Kimlik No ile verilen TC Kimlik No ayni degil!"), wrongIdentity.out);
        assertEquals(0, tool("", "ESignVerifier", "data.txt.p7s", "CADES", "10000000146", hash).exit);
        // a CMS with certificates and no signer
        CMSSignedDataGenerator certsOnly = new CMSSignedDataGenerator();
        certsOnly.addCertificates(new JcaCertStore(List.of(token.certificate("rsa"))));
        Files.write(dir.resolve("sertifika.p7s"), certsOnly.generate(new CMSAbsentContent()).getEncoded());
        assertEquals(0, tool("", "ESignVerifier", "sertifika.p7s", "CADES", "10000000146", hash, "").exit);
    }

    @Test
    void LT7_gibFileSignerSignsAFileWithTheFirstCertificateOfTheCardTypeGiven() throws Exception {
        ToolRun signed = ToolRun.run(dir, Map.of(), "", settings, "CommandLineToolsTest$Gib", "data.txt", "gib.p7s", "false", "AKIS", SoftHsmToken.PIN);
        assertEquals(0, signed.exit, signed.out);
        assertTrue(new CadesSignatureVerifier(Files.readAllBytes(dir.resolve("gib.p7s")), new SignableFile(dir.resolve("data.txt").toFile()))
                .verify().isVerified());
        ToolRun wrongPin = ToolRun.run(dir, Map.of(), "", settings, "CommandLineToolsTest$Gib", "data.txt", "gib-2.p7s", "true", "AKIS", "654321");
        assertTrue(wrongPin.exit == 1 && wrongPin.out.contains("PIN hatalı"), wrongPin.out);
        // another HSM type in the settings: the driver of the card type given is opened all the same
        ToolRun otherHsm = ToolRun.run(dir, Map.of(), "", List.of("hsm.hsmType=NCIPHER"), "CommandLineToolsTest$Gib",
                "data.txt", "gib-3.p7s", "true", "AKIS", SoftHsmToken.PIN);
        assertEquals(0, otherHsm.exit, otherHsm.out);
        // called in this JVM, it leaves the card logged out (as a session of the test's own sees it)
        NorverixSmartCard card = new NorverixSmartCard(CardType.AKIS);
        card.openSession(token.slot);
        GibFileSigner.signFile(path("data.txt"), path("gib-4.p7s"), false, CardType.AKIS, SoftHsmToken.PIN);
        assertFalse(card.isLogin());
        SoftHsmToken.close(card);
    }

    /** GibFileSigner.signFile, a method, as a child JVM's main: FILE SIGNATURE_FILE INCLUDE_DATA CARD_TYPE PIN. */
    public static final class Gib {
        public static void main(String[] aArgs) throws Exception {
            GibFileSigner.signFile(aArgs[0], aArgs[1], Boolean.parseBoolean(aArgs[2]), CardType.getCardTypeFromName(aArgs[3]), aArgs[4]);
        }
    }
}

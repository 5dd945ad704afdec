package tr.gov.quabeto.kep.signature.norverix.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ca.TestCa;
import standin.server.KepServer;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.config.signature.SignatureCfgModule;
import tr.gov.quabeto.kep.signature.norverix.TestLicence;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;
import tr.gov.quabeto.kep.signature.norverix.verification.CadesSignatureVerifier;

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

    @BeforeAll
    static void setUp() throws Exception {
        token = SoftHsmToken.get();
        FileUtils.copyFile(token.pki.resolve("root.crt").toFile(), STORE.resolve("kokler/kart-ca.crt").toFile());
        FileUtils.copyFile(token.pki.resolve("root.crl").toFile(), STORE.resolve("sil/kart-ca.crl").toFile());
        TestLicence.install();
        NorverixTestConfig.resetPolicies();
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
        ToolRun pin = tool(SoftHsmToken.PIN + "\n", "FileHashSigner", "slotListTest");
        assertTrue(pin.out.contains("İmzalı dosya out/" + token.slot + ".p7s dizinine kaydedildi"), pin.out);
        ToolRun verify = tool("", "FileHashSigner", "verify", "out/" + token.slot + ".p7s");
        assertTrue(verify.out.contains("Imza doğrulama işlemi başarılı."), verify.out);
        ToolRun wrongPin = tool("654321\n", "FileHashSigner", "slotListTest");
        assertEquals(0, wrongPin.exit, wrongPin.out);
        assertTrue(wrongPin.out.contains("PIN hatalı"), wrongPin.out);
    }

    @Test
    void LT7_gibFileSignerSignsAFileWithTheFirstCertificateOfTheCard() throws Exception {
        Path signature = dir.resolve("gib.p7s");
        GibFileSigner.signFile(path("data.txt"), signature.toString(), false, CardType.AKIS, SoftHsmToken.PIN);
        assertTrue(new CadesSignatureVerifier(Files.readAllBytes(signature), new SignableFile(dir.resolve("data.txt").toFile()))
                .verify().isVerified());

        assertThrows(LoginException.class, () -> GibFileSigner.signFile(path("data.txt"), signature.toString(), true, CardType.AKIS, "654321"));
    }

    @Test
    void gibFileSignerOpensTheDriverOfTheCardTypeGivenNotOfTheSettings() throws Exception {
        Field instance = SignatureModule.class.getDeclaredField("instance");
        instance.setAccessible(true);
        System.setProperty("hsm.hsmType", "NCIPHER");
        try {
            instance.set(null, new SignatureCfgModule());
            GibFileSigner.signFile(path("data.txt"), path("gib-ncipher.p7s"), true, CardType.AKIS, SoftHsmToken.PIN);
            assertTrue(new CadesSignatureVerifier(Files.readAllBytes(dir.resolve("gib-ncipher.p7s"))).verify().isVerified());
        } finally {
            System.clearProperty("hsm.hsmType");
            instance.set(null, null);
        }
    }
}

/*
 * Builds, once per JVM, a SoftHSM2 token from the test CA's files by running softhsm2-util and
 * pkcs11-tool, and hands tests its slot, slot description and certificates. get() is the only way
 * to reach the shared instance. trusted() also places the CA in the validation stores under HOME.
 * insertCard() and reader() publish readers through system properties named by StandinTerminals
 * constants. close() and removeReaders() undo what a test set up; everything else here is static
 * or final, and the environment and system properties are shared by all tests in the JVM.
 */
package tr.gov.quabeto.kep.signature.norverix.smartcard;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import sun.security.pkcs11.wrapper.PKCS11;

import standin.ca.TestCa;
import standin.pcsc.StandinProvider;
import standin.pcsc.StandinTerminals;
import standin.pcsc.TokenCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.P11SmartCard;
import tr.gov.quabeto.kep.signature.norverix.TestLicence;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;

/**
 * Test fixture: a SoftHSM2 token standing in for an AKIS card, and stand-in PC/SC readers.
 * It needs the environment surefire sets (pom.xml): SOFTHSM2_CONF (the token directory is made beside that file)
 * and LD_LIBRARY_PATH (its first directory gets the link named as the AKIS driver, to libsofthsm2.so; the directory
 * must exist when the JVM starts, since the loader skips a directory it once found missing).
 * The token (label LABEL, user PIN PIN) holds the test CA's "rsa" and "ec" keys and certificates (CKA_ID 01 and
 * 02) and the root certificate without a key. It is made once per JVM, before the driver is first loaded,
 * because SoftHSM2 reads its tokens when it starts.
 */
public final class SoftHsmToken {

    /**
     * User PIN given to softhsm2-util and pkcs11-tool at init, import and certificate writing;
     * tests log in with it.
     */
    public static final String PIN = "123456";

    /**
     * Security officer PIN that --init-token requires; nothing else here uses it.
     */
    public static final String SO_PIN = "12345678";

    public static final String LABEL = "AKIS TEST";

    /**
     * Fixed path of the SoftHSM2 module: the target of the AKIS driver link, and the --module
     * passed to pkcs11-tool.
     */
    public static final String SOFTHSM_LIB = "/usr/lib/softhsm/libsofthsm2.so";

    /** Reader id of insertCard() in the stand-in PC/SC provider. */
    public static final String READER_ID = "akis";

    /**
     * The single shared instance, assigned only by get() under its lock.
     */
    private static SoftHsmToken token;

    /** The test CA's files (TestCa.write). */
    public final Path pki;

    /**
     * Slot number parsed from softhsm2-util's output after init, not chosen here, so tests must
     * read it from this field.
     */
    public final long slot;

    /** The slot description the driver gives, e.g. "SoftHSM slot ID 0x1f2e3d4c". */
    public final String slotDescription;

    /**
     * Each construction wipes the tokens directory and rewrites SOFTHSM2_CONF, so any token left
     * from an earlier run is gone; get() makes sure this happens once.
     */
    private SoftHsmToken() throws Exception {
        String conf = System.getenv("SOFTHSM2_CONF");
        String libraryPath = System.getenv("LD_LIBRARY_PATH");
        if (conf == null || libraryPath == null) {
            throw new IllegalStateException("SOFTHSM2_CONF and LD_LIBRARY_PATH must be set (pom.xml, surefire)");
        }
        // The config file's folder holds both the tokens and the CA files; toAbsolutePath keeps
        // getParent from returning null for a bare file name.
        Path dir = Path.of(conf).toAbsolutePath().getParent();
        Path tokens = dir.resolve("tokens");
        FileUtils.deleteDirectory(tokens.toFile());
        Files.createDirectories(tokens);
        // The config is overwritten to point at the emptied tokens directory, with file object
        // storage and error-only logging.
        Files.writeString(Path.of(conf), "directories.tokendir = " + tokens + "\nobjectstore.backend = file\nlog.level = ERROR\n");
        // Only the first entry of LD_LIBRARY_PATH is used, e.g. "/tmp/lib:/usr/lib" gives
        // /tmp/lib.
        Path lib = Path.of(libraryPath.split(":")[0]);
        Files.createDirectories(lib);
        Path link = lib.resolve(CardType.AKIS.getLibName());
        // An old link is removed first, because createSymbolicLink throws when the link path
        // already exists.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Path.of(SOFTHSM_LIB));

        // With --free the tool picks a free slot and prints the slot the token was reassigned to;
        // the digits after that phrase become the slot number.
        Matcher reassigned = Pattern.compile("reassigned to slot (\\d+)").matcher(
                run("softhsm2-util", "--init-token", "--free", "--label", LABEL, "--so-pin", SO_PIN, "--pin", PIN));
        if (!reassigned.find()) {
            throw new IllegalStateException("softhsm2-util gave no slot");
        }
        slot = Long.parseLong(reassigned.group(1));
        pki = dir.resolve("pki");
        TestCa.write(pki);
        // Name and CKA_ID pairs: a key and its certificate share one ID, and root gets only a
        // certificate, with no key imported.
        String[][] objects = {{"rsa", "01"}, {"ec", "02"}, {"root", "10"}};
        for (String[] object : objects) {
            if (!object[0].equals("root")) {
                run("softhsm2-util", "--import", pki.resolve(object[0] + ".key").toString(), "--slot", String.valueOf(slot),
                        "--label", object[0], "--id", object[1], "--pin", PIN);
            }
            // Certificates are written through pkcs11-tool after a login, as cert objects carrying
            // the same ID and label as their key.
            run("pkcs11-tool", "--module", SOFTHSM_LIB, "--slot", String.valueOf(slot), "--login", "--pin", PIN,
                    "--write-object", pki.resolve(object[0] + ".crt").toString(), "--type", "cert", "--id", object[1], "--label", object[0]);
        }
        // The driver is loaded under the AKIS library name, that is through the link made above,
        // and asked for the slot's description. trim drops the blank padding of the fixed-width
        // PKCS#11 field.
        slotDescription = String.valueOf(PKCS11.getInstance(CardType.AKIS.getLibName(), "C_GetFunctionList", null, false)
                .C_GetSlotInfo(slot).slotDescription).trim();
    }


    /** The token with its CA trusted in the validation policy's stores under HOME, behind the licence check. */
    public static SoftHsmToken trusted() throws Exception {
        // The CA root goes into kokler and its CRL into sil under HOME/ImzagerMIM first; only then
        // are the licence installed and the test policies reset, so the reset happens with the
        // files already in place.
        SoftHsmToken token = get();
        Path store = Path.of(System.getenv("HOME"), "ImzagerMIM");
        FileUtils.copyFile(token.pki.resolve("root.crt").toFile(), store.resolve("kokler/kart-ca.crt").toFile());
        FileUtils.copyFile(token.pki.resolve("root.crl").toFile(), store.resolve("sil/kart-ca.crl").toFile());
        TestLicence.install();
        NorverixTestConfig.resetPolicies();
        return token;
    }
    /**
     * synchronized so concurrent first calls build one token; if construction throws, token stays
     * null and the next call tries again.
     */
    public static synchronized SoftHsmToken get() throws Exception {
        if (token == null) {
            token = new SoftHsmToken();
        }
        return token;
    }

    /** A certificate of the test CA ("rsa", "ec", "root", "seal", ...). */
    public X509Certificate certificate(String aName) throws Exception {
        // Reads name.crt from the CA folder; a name with no such file throws NoSuchFileException
        // from Files.newInputStream.
        try (InputStream in = Files.newInputStream(pki.resolve(aName + ".crt"))) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** Puts the token's card (an AKIS ATR) into the reader READER_ID, named after the slot; returns the reader name. */
    public String insertCard() {
        // The reader name embeds the driver's slot description, which the tests rely on to tie the
        // reader to the token's slot.
        String name = "Stand-in Reader (" + slotDescription + ")";
        reader(READER_ID, name, TokenCard.AKIS_ATR);
        return name;
    }

    /** Adds (or changes) a stand-in reader holding a TokenCard with the given ATR. */
    public static void reader(String aId, String aName, String aATR) {
        // The provider is registered only once; later calls find it by name and skip adding it.
        if (Security.getProvider(StandinProvider.NAME) == null) {
            Security.addProvider(new StandinProvider());
        }
        // The TerminalFactory default type is set to the StandinProvider type only when no type is
        // set already, so an explicit choice is kept.
        System.setProperty("javax.smartcardio.TerminalFactory.DefaultType",
                System.getProperty("javax.smartcardio.TerminalFactory.DefaultType", StandinProvider.TYPE));
        // Reader ids live in one comma-separated property. A missing value splits into [""], which
        // remove("") drops. For example, "akis" plus id "other" becomes "akis,other", and an id
        // already listed is not added twice.
        List<String> ids = new ArrayList<>(List.of(System.getProperty(StandinTerminals.READERS, "").split(",")));
        ids.remove("");
        if (!ids.contains(aId)) {
            ids.add(aId);
        }
        System.setProperty(StandinTerminals.READERS, String.join(",", ids));
        // Per-reader name, card class and ATR properties; a second call with the same id
        // overwrites them, which is how a reader is changed.
        System.setProperty(StandinTerminals.READER + aId + ".name", aName);
        System.setProperty(StandinTerminals.READER + aId + ".card", TokenCard.class.getSimpleName());
        System.setProperty(StandinTerminals.READER + aId + ".atr", aATR);
    }

    /** Closes the session aCard opened (by its field: the project never closes one, so the card has no method for it). */
    public static void close(P11SmartCard aCard) throws Exception {
        // Reads P11SmartCard's private session handle by reflection and closes it through the
        // card's PKCS11 interface.
        Field session = P11SmartCard.class.getDeclaredField("session");
        session.setAccessible(true);
        aCard.getSmartCard().getPKCS11().C_CloseSession(session.getLong(aCard));
    }

    /** Removes every stand-in reader. */
    public static void removeReaders() {
        // Only the id list is cleared; the per-reader name, card and ATR properties stay set until
        // a later reader() call with the same id overwrites them.
        System.clearProperty(StandinTerminals.READERS);
    }

    private static String run(String... aCommand) throws Exception {
        // stderr is merged into stdout so the whole output can be returned or put in the error.
        // Reading it all before waitFor keeps the child from stalling on a full pipe.
        Process process = new ProcessBuilder(aCommand).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails with the command line and its full output.
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", aCommand) + ": " + output);
        }
        return output;
    }
}

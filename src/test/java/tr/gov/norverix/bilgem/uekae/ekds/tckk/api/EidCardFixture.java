/*
 * Builds an e-ID card as a folder tree of files and exposes it through the StandinProvider PC/SC
 * provider. The constructor writes the elementary files, each encoded with the card API's model
 * classes and salted at random. It then writes a VGN file holding SHA-256 hashes of those exact
 * bytes, followed by the certificates from TestCa and the PIN files. insert points a new reader at
 * the folder, and shared builds one card per JVM with a KepServer running for it. revoked restarts
 * that server with or without a CRL, and resetPins restores the PIN state that tests change.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

import standin.ca.TestCa;
import standin.pcsc.StandinProvider;
import standin.pcsc.TokenCard;
import standin.server.KepServer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.Rust;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.VarYok;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.BiyometrikHataSayaci;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.KisiselMesaj;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.RustMesaji;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.AdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.KartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.TCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.DIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.GDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.VGN;

/**
 * Test helper: writes a stand-in e-ID card directory (the files encoded with the API's own data model, the
 * certificates from the test PKI) and puts it in a reader of the stand-in PC/SC provider, as slot 1.
 * Run as a program (DIR [url]) it writes a card directory and its PKI (DIR/pki) for trying the API by hand.
 * shared() is one card for all tests, its certificates' OCSP responder (the stand-in server) running.
 */
public final class EidCardFixture {

    public static final long TCKN = 10000000146L;
    public static final String PIN = "123456";
    public static final String PUK = "12345678";
    public static final String READER = "Stand-in e-ID Reader";
    /** GET DATA answers by mode (cardSerialNumber, copyright, chip, atr, ..., company). */
    public static final String[] DATA = {"AKC1234567890", "(c) Test Kart Uretici", "01", TokenCard.AKIS_ATR, "0001F400",
        "02", "0102", "CAFE", "00", "0112", "04A1B2C3D4E5F6", "Test Kart A.S."};

    /**
     * Gives each insert a fresh reader id, so the readers property never names an earlier one.
     */
    private static final AtomicInteger READERS = new AtomicInteger();

    /**
     * Built lazily by shared under the class lock, then reused by every test class.
     */
    private static EidCardFixture shared;

    /**
     * Set only by shared; revoked restarts the server on this port.
     */
    private KepServer server;
    private int port;

    public final Path dir;
    public final Path pki;
    public final Path mf;

    public EidCardFixture(Path aDir, String aUrl) throws Exception {
        dir = aDir;
        pki = aDir.resolve("pki");
        mf = aDir.resolve("3F00");
        Path kb = Files.createDirectories(mf.resolve("3D10/3D20"));
        Path db = Files.createDirectories(mf.resolve("3D10/3D30"));
        TCKimlikNumarasi tckn = new TCKimlikNumarasi(TCKN);
        // Each salt is random, so the encoded files and the hashes in VGN differ between runs;
        // they only need to agree within one card.
        tckn.setSalt(salt());
        AdiVeSoyadi name = new AdiVeSoyadi("Ahmet", "Yılmaz");
        name.setSalt(salt());
        KartSeriNumarasi serial = new KartSeriNumarasi("A01B23456");
        serial.setSalt(salt());
        // write returns the bytes it stored, so the hashes below are taken from exactly what is on
        // disk.
        byte[] vg1 = write(kb.resolve("2F10"), tckn.encode());
        byte[] vg2 = write(kb.resolve("2F11"), name.encode());
        byte[] vg11 = write(kb.resolve("2F1A"), serial.encode());
        GDO gdo = new GDO("1", "TCKK", "1", "0", "1", VarYok.VAR, VarYok.VAR, VarYok.YOK, VarYok.YOK, VarYok.VAR,
                VarYok.VAR, VarYok.YOK, VarYok.YOK);
        gdo.setSalt(salt());
        byte[] gdoBytes = write(mf.resolve("2F51"), gdo.encode());
        // VGN is written after VG1, VG2, VG11 and GDO, and none of them may be rewritten
        // afterwards, or its hashes no longer match the files.
        VGN vgn = new VGN();
        vgn.setHashVG1(sha256(vg1));
        vgn.setHashVG2(sha256(vg2));
        vgn.setHashVG11(sha256(vg11));
        vgn.setHashGDO(sha256(gdoBytes));
        write(mf.resolve("2F54"), vgn.encode());
        write(mf.resolve("2F00"), DIR.getEncoded());
        write(mf.resolve("2F52"), Hex.decode("7F218180" + "00".repeat(128)));
        write(mf.resolve("2F55"), Hex.decode("7F21820100" + "11".repeat(256)));
        write(db.resolve("2F24"), new KisiselMesaj("Merhaba").encode());
        RustMesaji rust = new RustMesaji(Rust.COCUK);
        rust.setTcKimlikNumarasi(TCKN);
        rust.setSalt(salt());
        rust.setImza(new byte[64]);
        write(db.resolve("2F25"), rust.encode());
        write(db.resolve("2F26"), new BiyometrikHataSayaci(2).encode());

        // TestCa is given the path of the VGN file written above and the responder URL; the
        // certificate and key files are copied out of pki after this call.
        TestCa.write(pki, "vgn=" + mf.resolve("2F54"), "url=" + aUrl);
        Path kdu = Files.createDirectories(mf.resolve("3D00"));
        Files.copy(pki.resolve("eid-auth.crt"), kdu.resolve("2F10"));
        Files.copy(pki.resolve("eid-auth.p8"), kdu.resolve("81.key"));
        Files.copy(pki.resolve("eid-issuer.crt"), mf.resolve("2F53"));
        Path eimza = Files.createDirectories(mf.resolve("3D01"));
        // Index i names file 2F1i, so rsa is 2F10 and root is 2F14; the tests read these five back
        // in this order.
        String[] certs = {"rsa", "ec", "seal", "tsa", "root"};
        for (int i = 0; i < certs.length; i++) {
            Files.copy(pki.resolve(certs[i] + ".crt"), eimza.resolve("2F1" + i));
        }
        // PIN references of the e-signature folder; resetPins does not touch this file, so a test
        // that changes them must put them back.
        Files.writeString(eimza.resolve("pins.properties"), "1=654321\n2=87654321\n2.max=10\n");
        StringBuilder card = new StringBuilder("atr=" + TokenCard.AKIS_ATR + "\n");
        for (int i = 0; i < DATA.length; i++) {
            // Values made only of upper-case hex digits are stored as they are, and others as the
            // hex of their ASCII bytes: "01" stays 01, while "AKC1234567890" is encoded because of
            // its K. Keys count from 1, so DATA[11] becomes data.0C.
            String value = DATA[i].matches("[0-9A-F]+") ? DATA[i] : Hex.toHexString(DATA[i].getBytes(StandardCharsets.US_ASCII));
            card.append(String.format("data.%02X=%s%n", i + 1, value));
        }
        Files.writeString(dir.resolve("card.properties"), card);
        resetPins();
    }

    /** The card for every test, in target/, with the OCSP responder its certificates name running on localhost. */
    public static synchronized EidCardFixture shared() throws Exception {
        if (shared == null) {
            int port;
            // Binding port 0 lets the system pick a free port, which is released and then used
            // both for the certificates' URL and for the server.
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "eid-card");
            shared = new EidCardFixture(dir, "http://localhost:" + port);
            // The port is recorded after construction because the constructor already needs the
            // URL built from it.
            shared.port = port;
            // Created before the first server start, which is given its path.
            Files.createFile(dir.resolve("transactions.txt"));
            shared.revoked(false);
        }
        return shared;
    }

    /** (Re)starts the OCSP responder, the card issuer having revoked the authentication certificate or not. */
    public void revoked(boolean aRevoked) throws Exception {
        // The old server is stopped first so the port is free for the new one.
        if (server != null) {
            server.stop();
        }
        // Removing the CRL first means the not-revoked case leaves no CRL in pki for the server to
        // find.
        Files.deleteIfExists(pki.resolve("eid-issuer.crl"));
        if (aRevoked) {
            // The CRL is issued under the issuer's subject name and signed with its key, listing
            // the authentication certificate's serial as key compromise.
            X509v2CRLBuilder crl = new X509v2CRLBuilder(new JcaX509CertificateHolder(cert("eid-issuer")).getSubject(), new java.util.Date());
            crl.addCRLEntry(cert("eid-auth").getSerialNumber(), new java.util.Date(), CRLReason.keyCompromise);
            Files.write(pki.resolve("eid-issuer.crl"), crl.build(new JcaContentSignerBuilder("SHA256withRSA")
                    .build(TestCa.key(pki, "eid-issuer"))).getEncoded());
        }
        server = KepServer.start(port, dir.resolve("transactions.txt"), pki);
    }

    /** The MF's PIN (3 tries) and PUK (10 tries, 10 unblocks), as new. */
    public void resetPins() throws Exception {
        // Also run before each test, since tests block, change and unblock this PIN.
        Files.writeString(mf.resolve("pins.properties"), "1=" + PIN + "\n1.max=3\n2=" + PUK + "\n2.max=10\n2.uses=10\n");
    }

    /** Shows the card in the only reader of the stand-in PC/SC provider (a new reader each time), PIN pad PIN given. */
    public void insert(String aPadPin) {
        // Security.addProvider returns -1 and changes nothing when a provider of that name is
        // already installed, so repeated inserts add it only once.
        Security.addProvider(new StandinProvider());
        System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", StandinProvider.TYPE);
        String id = "eid" + READERS.incrementAndGet();
        System.setProperty("standin.pcsc.readers", id);
        System.setProperty("standin.pcsc.reader." + id + ".name", READER);
        System.setProperty("standin.pcsc.reader." + id + ".card", "EidCard");
        System.setProperty("standin.pcsc.reader." + id + ".dir", dir.toString());
        // Without a pad PIN, no pinpad property is set for this reader.
        if (aPadPin != null) {
            System.setProperty("standin.pcsc.reader." + id + ".pinpad", aPadPin);
        }
    }

    public X509Certificate cert(String aName) throws Exception {
        return TestCa.cert(pki, aName);
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the card folder and args[1] the optional responder URL; no server is started
        // here.
        new EidCardFixture(Files.createDirectories(Path.of(args[0])), args.length > 1 ? args[1] : "http://localhost:8089");
        System.out.println("card directory: " + Path.of(args[0]).toAbsolutePath() + "  PIN " + PIN + "  PUK " + PUK);
    }

    private static byte[] salt() {
        byte[] salt = new byte[16];
        new java.security.SecureRandom().nextBytes(salt);
        return salt;
    }

    static byte[] sha256(byte[] aData) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(aData);
    }

    private static byte[] write(Path aFile, byte[] aContent) throws Exception {
        Files.write(aFile, aContent);
        return aContent;
    }
}

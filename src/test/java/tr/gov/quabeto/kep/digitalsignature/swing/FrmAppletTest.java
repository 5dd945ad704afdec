/*
 * Drives the desktop signing client through its real windows. One client is started for the whole
 * class against a local KEP server on port 8089, a SoftHSM2 token and the test CA. The tests run
 * in a fixed order and share that client, the tree's selection and the token, so each one leaves
 * two certificates in the tree and restores any property it changes. Swing state is read and
 * changed on the event thread through edt, actions that raise modal messages are posted with
 * invokeLater, and closeMessage takes a message's text and dismisses it. waitFor polls any such
 * check for up to a minute.
 */
package tr.gov.quabeto.kep.digitalsignature.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.gov.quabeto.kep.digitalsignature.swing.Gui.click;
import static tr.gov.quabeto.kep.digitalsignature.swing.Gui.closeMessage;
import static tr.gov.quabeto.kep.digitalsignature.swing.Gui.edt;
import static tr.gov.quabeto.kep.digitalsignature.swing.Gui.find;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import standin.ca.TestCa;
import standin.server.KepServer;
import tr.gov.quabeto.kep.digitalsignature.data.ServerConnectionManager;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;

/**
 * The client's jobs CL1-CL10 through FrmApplet.main and its dialogs, behind the licence check, with the stand-in
 * backend, the SoftHSM2 token and the stand-in reader.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FrmAppletTest {

    /**
     * Tree labels of the token's two certificates, name then identity number; the numbers match
     * the transaction lines for codes 123456, 111111 and 234567.
     */
    private static final String RSA = "Ahmet Yılmaz - 10000000146";
    private static final String EC = "Ayşe Demir - 12345678950";

    /**
     * The client's store directory under HOME, deleted after all tests.
     */
    private static final Path STORE = Path.of(System.getenv("HOME"), "ImzagerMIM");
    /**
     * Restored in stop, so later test classes see the locale they started with.
     */
    private static final Locale LOCALE = Locale.getDefault();

    private static SoftHsmToken token;
    private static KepServer server;
    private static Path dir;
    private static FrmApplet app;

    @BeforeAll
    static void start() throws Exception {
        token = SoftHsmToken.trusted();
        token.insertCard();
        dir = Files.createTempDirectory("client");
        Path tx = dir.resolve("tx.txt");
        // Each line holds a code, an identity number, a type, the data and an optional extra part;
        // the last line belongs to the revoked certificate that nextRefusesARevokedCertificate
        // adds.
        Files.writeString(tx, "123456|10000000146|C|Bu metni imzalıyorum.|\n111111|10000000146|C|KEP iletisi onayı.|\n"
                + "234567|12345678950|X|<belge/>|<b>XML belgesi</b> imzalanacak.\n345678|23456789060|C|İptal edilmiş sertifika.|\n");
        server = KepServer.start(8089, tx, token.pki);
        Path config = dir.resolve("config.properties");
        Files.writeString(config, "getvers_url=http://localhost:8089/getvers\ngetdata_url=http://localhost:8089/getdata\n"
                + "setdata_url=http://localhost:8089/setdata\nserver_timeout=5000\nstream_read_timeout=60000\napplet.header=PTT KEP Test\n");
        // FrmApplet reads its settings from the file this property names, so the property must be
        // set before main runs.
        System.setProperty("jnlp.config", config.toUri().toString());
        FrmApplet.main(new String[0]);
        // Waits up to 600 × 100 ms = 60 s for both certificates; leaves returns empty while no
        // frame exists yet, so the loop can start before main has built it.
        for (int i = 0; i < 600 && leaves().size() < 2; i++) {
            Thread.sleep(100);
        }
        // Read after the wait because main creates the frame.
        app = FrmApplet.frmApplet;
    }

    @AfterAll
    static void stop() throws Exception {
        System.clearProperty("jnlp.config");
        server.stop();
        FileUtils.deleteDirectory(STORE.toFile());
        // the client never closes its card sessions (one per refresh) and stays logged in: close every session (the
        // driver numbers sessions upwards), so the next test finds the token as new, logged out
        PKCS11 p11 = PKCS11.getInstance(CardType.AKIS.getLibName(), "C_GetFunctionList", null, false);
        // A new session gets the highest handle number, so the loop from 1 covers every session
        // still open, this one included.
        long last = p11.C_OpenSession(token.slot, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
        for (long session = 1; session <= last; session++) {
            try {
                p11.C_CloseSession(session);
            } catch (PKCS11Exception e) {
                // not a session (any more)
            }
        }
        NorverixTestConfig.resetPolicies();
        Locale.setDefault(LOCALE);
    }

    @Test
    @Order(1)
    void CL1_startLoadsTheSettingsSetsTheTitleAndChecksTheVersion() throws Exception {
        // The title is applet.header from the config followed by the client version.
        assertEquals("PTT KEP Test v1.2.6", edt(app::getTitle));
        String url = FrmApplet.PROPERTIES.getProperty("getvers_url");
        // Port 0 takes any free port; this server answers the version request with v1.3.0.
        KepServer newer = KepServer.start(0, dir.resolve("tx.txt"), null, "v1.3.0");
        try {
            FrmApplet.PROPERTIES.setProperty("getvers_url", "http://localhost:" + newer.port() + "/getvers");
            // getVersion raises a message dialog, so it runs on the event thread while this thread
            // finds and closes the dialog.
            EventQueue.invokeLater(FrmAppletTest::version);
            assertTrue(closeMessage("Versiyon Kullanım Uyarısı").contains("Uygulamanın v1.3.0 versiyonunu kullanmanız önerilmektedir"));
        } finally {
            newer.stop();
        }
        // The URL still points at the stopped server, so this call gets the connection error.
        EventQueue.invokeLater(FrmAppletTest::version);
        assertEquals("Bağlantı hatası: http://localhost adresine bağlanılamadı", closeMessage("Bağlantı hatası"));
        // Puts back the config URL for the later tests.
        FrmApplet.PROPERTIES.setProperty("getvers_url", url);
    }

    @Test
    @Order(2)
    void CL2_listsTheCardsAndTheirCertificatesOrSaysThereIsNone() throws Exception {
        // Sorted because the tree's order of the two certificates is not part of what is checked.
        assertEquals(List.of(RSA, EC), sorted(leaves()));
        JTree tree = tree();
        String card = edt(() -> ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstChild().toString());
        // The card node names the slot and the card type.
        assertEquals("Slot " + token.slot + " AKIS", card);

        // With no reader, refresh reports that there is no card, and the tree root carries that
        // message itself, with no children.
        SoftHsmToken.removeReaders();
        click(app, "Yenile");
        assertTrue(closeMessage("Akıllı Kart Bulunamadı!").contains("Bilgisayarınıza takılı Akıllı Kart bulunamadı."));
        assertEquals("Bilgisayarınıza takılı Akıllı Kart bulunamadı.", edt(() -> tree.getModel().getRoot().toString()));

        // a card whose ATR no card type knows: the user picks the type
        SoftHsmToken.reader(SoftHsmToken.READER_ID, "Stand-in Reader (" + token.slotDescription + ")", "3B8F8001804F0CA000000306030001000000006A");
        click(app, "Yenile");
        assertTrue(closeMessage("Akıllı Kartta Sertfika Bulunamadı!").contains("HATA:No Card Found"));
        // On the first pass the type chooser is closed with false and the client ends at the
        // no-card message. On the second pass the chooser is closed normally, its text ends with
        // the AKİS type, and the certificates appear.
        closeMessage("Akıllı Kart Seçimi", false);
        assertTrue(closeMessage("Akıllı Kart Bulunamadı!").contains("Bilgisayarınıza takılı Akıllı Kart bulunamadı."));
        click(app, "Yenile");
        assertTrue(closeMessage("Akıllı Kartta Sertfika Bulunamadı!").contains("HATA:No Card Found"));
        assertTrue(closeMessage("Akıllı Kart Seçimi").endsWith(": AKİS"));
        waitFor(() -> leaves().size() == 2);
        assertEquals(List.of(RSA, EC), sorted(leaves()));
        // Clears the picked type and restores the card, then waits for the usual two leaves.
        FrmApplet.selectedECardType = null;
        token.insertCard();
        refresh(2);
    }

    @Test
    @Order(3)
    void CL3_showsTheCertificateDetailsAndRefusesAFiscalSeal() throws Exception {
        select(EC);
        // Details fill in without blocking, so the test waits for the EC public key label before
        // reading the others.
        waitFor(() -> label("Public Key") != null && label("Public Key").contains("EC"));
        // The validity label shows two dates as dd.mm.yyyy, then the identity number.
        assertTrue(label(" : 12345678950").matches("\\d\\d\\.\\d\\d\\.\\d{4} - \\d\\d\\.\\d\\d\\.\\d{4} : 12345678950"));
        assertEquals("SHA256withRSA Public Key: EC", label("Public Key"));
        assertEquals("Test Kök Elektronik Sertifika Hizmet Sağlayıcısı", label("Test Kök"));

        // The seal certificate exists only while the returned session is open, and shows as a
        // third leaf.
        long seal = addCertificate("seal");
        try {
            refresh(3);
            select("Örnek Ticaret Anonim Şirketi - 1234567890");
            // Selecting the seal certificate is refused with a message and leaves both Gönder and
            // İleri disabled.
            assertEquals("Akıllı Kart Hatası: Mali mühür sertifikası KEP sisteminde kullanılamaz.", closeMessage("Akıllı Kart Hatası"));
            assertFalse(button("Gönder").isEnabled() || button("İleri").isEnabled());
        } finally {
            removeCertificate(seal);
            refresh(2);
        }
    }

    @Test
    @Order(4)
    void CL4_certificateViewerIsForWindowsOnly() throws Exception {
        select(RSA);
        // The expected text is the non-Windows message, so this test assumes a host other than
        // Windows.
        click(app, "Sertifika");
        assertEquals("Sertifika Gösterme Hatası: Sertifika gösterme yanlızca Windows işletim sisteminde çalışmaktadır.",
                closeMessage("Sertifika Gösterme Hatası"));
    }

    @Test
    @Order(5)
    void CL5_pastesTheCodeAndEnterSends() throws Exception {
        select(RSA);
        // The exact class match picks the plain code field and skips subclasses such as password
        // fields.
        JTextField code = find(app, JTextField.class, f -> f.getClass() == JTextField.class);
        edt(() -> { code.setText(""); return null; });
        // The first clipboard text contains a letter; only the all-digit code is then waited for
        // in the field.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("12a456"), null);
        click(app, "Kodu Yapıştır");
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("123456"), null);
        click(app, "Kodu Yapıştır");
        waitFor(() -> "123456".equals(code.getText()));
        // Enter is posted as a key event on the event thread and fetches the data for 123456, as
        // Gönder would.
        EventQueue.invokeLater(() -> code.dispatchEvent(new KeyEvent(code, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ENTER, '\n')));
        waitFor(() -> data().contains("Bu metni imzalıyorum."));
    }

    @Test
    @Order(6)
    void CL6_sendFetchesTheDataForTheCodeAndTheCertificate() throws Exception {
        select(EC);
        send("234567");
        // Code 234567 is the X line: the pane shows its extra part and not the raw <belge/> data.
        waitFor(() -> data().contains("XML belgesi"));
        // hashH is SHA384 after the EC certificate's transaction and SHA256 after the RSA one.
        assertEquals("SHA384", FrmApplet.hashH);
        assertFalse(data().contains("belge/"));
        select(RSA);
        send("123456");
        waitFor(() -> data().contains("Bu metni imzalıyorum."));
        assertEquals("SHA256", FrmApplet.hashH);
    }

    @Test
    @Order(7)
    void sendRefusesAShortCodeAnUnknownCodeAndAnUnreachableBackend() throws Exception {
        select(RSA);
        // Five digits are refused as an incomplete code.
        send("12345");
        assertEquals("İşlem Numarası Eksik: Lütfen internet tarayıcınızda gördüğünüz 6 haneli işlem numarasını giriniz.",
                closeMessage("İşlem Numarası Eksik"));
        send("999999");
        assertEquals("İşlem Hatası: HATA : İşlem kodu bulunamadı.", closeMessage("İşlem Hatası"));
        String url = FrmApplet.PROPERTIES.getProperty("getdata_url");
        // Nothing listens on port 9 here, which gives the connection failure; the URL is put back
        // in finally.
        FrmApplet.PROPERTIES.setProperty("getdata_url", "http://localhost:9/getdata");
        try {
            send("123456");
            assertEquals("İşlem Hatası: http://localhost Adresine bağlanılamadı.", closeMessage("İşlem Hatası"));
        } finally {
            FrmApplet.PROPERTIES.setProperty("getdata_url", url);
        }
    }

    @Test
    @Order(8)
    void CL7_nextValidatesAsksThePinSignsOnTheCardAndPostsTheSignature() throws Exception {
        select(RSA);
        send("111111");
        waitFor(() -> data().contains("KEP iletisi onayı."));
        click(app, "İleri");
        // The PIN pad is a separate dialog, found by its title.
        JDialog pad = Gui.window(JDialog.class, "PİN Girişi");
        for (char c : "000000".toCharArray()) {
            click(pad, String.valueOf(c));
        }
        click(pad, "İmzala");
        // 000000 is wrong, so signing fails and the message reports two tries left.
        assertEquals("PİN Hatası: PİN kodu hatalı. Kalan deneme hakkınız: 2", closeMessage("PİN Hatası"));
        JPasswordField pin = find(pad, JPasswordField.class, f -> true);
        // The correct PIN is set directly in the pad's password field.
        edt(() -> { pin.setText(SoftHsmToken.PIN); return null; });
        click(pad, "İmzala");
        assertEquals("İmzalama Sonucu: İmza başarıyla alındı.", closeMessage("İmzalama Sonucu"));
        // The server keeps posted signatures by transaction code.
        assertTrue(server.signed().containsKey("111111"));
        // After success the pad is disposed and the data pane is cleared.
        waitFor(() -> !edt(pad::isDisplayable) && data().isEmpty());
    }

    @Test
    @Order(9)
    void nextRefusesARevokedCertificate() throws Exception {
        // Adds the revoked certificate as a session object, which makes a third leaf until the
        // session closes.
        long revoked = addCertificate("revoked");
        try {
            refresh(3);
            select("Mehmet Kaya - 23456789060");
            send("345678");
            waitFor(() -> data().contains("İptal edilmiş sertifika."));
            click(app, "İleri");
            String message = closeMessage("Sertifika Doğrulama Hatası");
            // Only the start of the message is fixed; the whole message is printed if the check
            // fails.
            assertTrue(message.startsWith("Sertifika Doğrulama Hatası: İmza doğrulanamadı."), message);
        } finally {
            removeCertificate(revoked);
            refresh(2);
        }
    }

    @Test
    @Order(10)
    void CL8_helpShowsTheHelpPage() throws Exception {
        click(app, "Yardım");
        JFrame help = Gui.window(YardimFormU.class, "Yardım");
        JEditorPane page = find(help, JEditorPane.class, p -> true);
        // The help page loads without blocking, so the test waits for a sentence known to be in
        // it.
        waitFor(() -> edt(() -> page.getDocument().getText(0, page.getDocument().getLength())).contains("\"Kodu Yapıştır\" butonu ile"));
        edt(() -> { help.dispose(); return null; });
    }

    @Test
    @Order(11)
    void CL9_transactionLogShowsTheLogFileOrSaysItIsMissing() throws Exception {
        click(app, "İşlem Kayıtları");
        // With the real home directory, the log dialog shows the log file.
        assertTrue(closeMessage("PTT E-İmza Log").contains("LOG_FILE:"));
        String home = System.getProperty("user.home");
        // Pointing user.home at the temp directory, which holds no log, gives the missing-log
        // error; the old value is put back in finally.
        System.setProperty("user.home", dir.toString());
        try {
            click(app, "İşlem Kayıtları");
            assertEquals("Hata: Log dosyası bulunamadı!", closeMessage("Hata"));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    @Order(12)
    void CL10_keepOnTopAndCancelCloses() throws Exception {
        click(app, "Üstte Tut");
        // Both the window's state and the FrmApplet.alwaysTop flag must switch on.
        waitFor(() -> edt(app::isAlwaysOnTop) && FrmApplet.alwaysTop);
        click(app, "Üstte Tut");
        waitFor(() -> !edt(app::isAlwaysOnTop));
        // Cancel closes the client, so the tests after this one do not use app.
        click(app, "İptal");
        // no window is left displayable, so the program ends
        waitFor(() -> edt(() -> Arrays.stream(Window.getWindows()).noneMatch(Window::isDisplayable)));
    }

    @Test
    @Order(13)
    void sslSettingsRefuseAServerTheJdkDoesNotTrust() throws Exception {
        // A keystore with the test CA's rsa key and certificate, which the HTTPS server presents.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("rsa", TestCa.key(token.pki, "rsa"), new char[1], new Certificate[] {TestCa.cert(token.pki, "rsa")});
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
        managers.init(keys, new char[1]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        // Every path is answered with status 200 and no body.
        https.createContext("/", e -> { e.sendResponseHeaders(200, -1); e.close(); });
        https.start();
        // These JVM-wide defaults are saved because the calls under test replace them, and
        // restored in finally so later code gets the JDK's own settings back.
        SSLContext defaultContext = SSLContext.getDefault();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            // After enableCertificateValidation, the default context must reject the test CA's
            // certificate during the handshake.
            ServerConnectionManager.getInstance().enableCertificateValidation();
            assertThrows(SSLHandshakeException.class, () -> ((SSLSocket) SSLContext.getDefault().getSocketFactory()
                    .createSocket("localhost", https.getAddress().getPort())).startHandshake());
            // enableSslVerification concerns HttpsURLConnection, and a URL connection to the same
            // server must fail the same way.
            ServerConnectionManager.enableSslVerification();
            URL url = new URL("https://localhost:" + https.getAddress().getPort() + "/");
            assertThrows(SSLHandshakeException.class, () -> url.openConnection().getInputStream());
        } finally {
            SSLContext.setDefault(defaultContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
            https.stop(0);
        }
    }

    /**
     * A Runnable for invokeLater; checked exceptions from getVersion are wrapped because run
     * cannot throw them.
     */
    private static void version() {
        try {
            app.getVersion();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets checks throw checked exceptions, which Swing reads through edt may do.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // The check runs before the first sleep, so a condition that already holds returns at
        // once; otherwise it polls every 100 ms until 60 s have passed.
        for (long end = System.currentTimeMillis() + 60000; !check.ok(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    private static JTree tree() throws Exception {
        return find(FrmApplet.frmApplet, JTree.class, t -> true);
    }

    private static List<String> leaves() throws Exception {
        if (FrmApplet.frmApplet == null) {
            return List.of();
        }
        JTree tree = tree();
        return edt(() -> {
            List<String> labels = new ArrayList<>();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            // The walk stops at the root because a root without children is its own first leaf, so
            // a tree that holds only a message yields an empty list.
            for (DefaultMutableTreeNode n = root.getFirstLeaf(); n != null && n != root; n = n.getNextLeaf()) {
                labels.add(n.toString());
            }
            return labels;
        });
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts by the strings' natural order.
        copy.sort(null);
        return copy;
    }

    private static void refresh(int certificates) throws Exception {
        click(app, "Yenile");
        // Refresh rebuilds the tree without blocking, so the test waits until the expected number
        // of leaves is there.
        waitFor(() -> leaves().size() == certificates);
    }

    private static void select(String label) throws Exception {
        JTree tree = tree();
        // The leaf is looked up on the event thread; an unknown label fails with an
        // AssertionError.
        DefaultMutableTreeNode leaf = edt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (DefaultMutableTreeNode n = root.getFirstLeaf(); n != null; n = n.getNextLeaf()) {
                if (n.toString().equals(label)) {
                    return n;
                }
            }
            throw new AssertionError("no leaf " + label);
        });
        // Selection is posted with invokeLater because selecting can raise a message dialog, as in
        // the seal case, which would block this thread; the wait ends once the leaf is selected.
        EventQueue.invokeLater(() -> tree.setSelectionPath(new TreePath(leaf.getPath())));
        waitFor(() -> edt(() -> leaf == tree.getLastSelectedPathComponent()));
    }

    private static void send(String code) throws Exception {
        // The same exact-class lookup as in CL5, which finds the code field and not a password
        // field.
        JTextField field = find(app, JTextField.class, f -> f.getClass() == JTextField.class);
        edt(() -> { field.setText(code); return null; });
        click(app, "Gönder");
    }

    private static String data() throws Exception {
        JTextPane pane = find(app, JTextPane.class, p -> true);
        // Trimmed, so an emptied pane compares equal to the empty string.
        return edt(() -> pane.getDocument().getText(0, pane.getDocument().getLength())).trim();
    }

    private static String label(String part) throws Exception {
        try {
            // find fails with an AssertionError when no label matches; that becomes null, so
            // waitFor can poll until the label appears.
            return find(app, JLabel.class, l -> l.getText() != null && l.getText().contains(part)).getText();
        } catch (AssertionError e) {
            return null;
        }
    }

    private static JButton button(String text) throws Exception {
        return find(app, JButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Shows the test CA's certificate NAME on the card as a session object of a session it opens (no key: the client
     * stops before signing); closing that session takes it away. The token's own objects stay as they are.
     */
    private static long addCertificate(String name) throws Exception {
        PKCS11 p11 = PKCS11.getInstance(CardType.AKIS.getLibName(), "C_GetFunctionList", null, false);
        // A read-write session is needed to create an object.
        long session = p11.C_OpenSession(token.slot, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
        p11.C_CreateObject(session, new CK_ATTRIBUTE[] {
            new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
            new CK_ATTRIBUTE(PKCS11Constants.CKA_CERTIFICATE_TYPE, PKCS11Constants.CKC_X_509),
            new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, false), new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false),
            new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, token.certificate(name).getEncoded()),
            new CK_ATTRIBUTE(PKCS11Constants.CKA_SUBJECT, token.certificate(name).getSubjectX500Principal().getEncoded()),
            new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, new byte[] {0x20})});
        return session;
    }

    private static void removeCertificate(long session) throws Exception {
        PKCS11.getInstance(CardType.AKIS.getLibName(), "C_GetFunctionList", null, false).C_CloseSession(session);
    }
}

/*
 * Collects the PIN, signs the server's hash on the smart card and reports the server's answer. The
 * keypad and the PIN field feed sign, which clears the field, shows a wait dialog and runs
 * signAndSend on a SwingWorker thread; done then runs on the event thread to hide the wait dialog,
 * show the outcome and, only on success, reset the applet's transaction and close. setServerData
 * must be called before the user signs, because signAndSend reads the hash, UUID and signature
 * type from it.
 */
package tr.gov.quabeto.kep.digitalsignature.swing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import tr.gov.quabeto.kep.digitalsignature.config.NorverixApiConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.PdfSignatureConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.SignatureConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.SignatureTimestampConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.data.ClientData;
import tr.gov.quabeto.kep.digitalsignature.data.ServerConnectionManager;
import tr.gov.quabeto.kep.digitalsignature.data.ServerData;
import tr.gov.quabeto.kep.digitalsignature.utilities.JavaFXUtils;
import tr.gov.quabeto.kep.digitalsignature.utilities.PropertiesNames;
import tr.gov.quabeto.kep.signature.norverix.signable.SignableHash;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixCadesSigner;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.util.Base64;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;

/**
 * PİN ekranı: PİN ile karta giriş yapar, sunucunun verdiği özeti kartta ayrık CAdES-BES olarak imzalar,
 * imzayı sunucuya gönderir ve sunucunun cevabını gösterir.
 */
public class FrmNumberPad extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(FrmNumberPad.class);

    /**
     * Parent of the wait dialog and the window whose transaction is reset after a successful
     * signature.
     */
    private final FrmApplet frmApplet;
    /**
     * The card to log in to and the certificate whose key signs; fixed for the dialog's life.
     */
    private final Pair<NorverixSmartCard, ECertificate> signaturePair;
    /**
     * Set after construction through setServerData and read on the worker thread.
     */
    private ServerData serverData;
    private final JPasswordField txtPin = new JPasswordField(12);

    public FrmNumberPad(Frame parent, boolean modal, FrmApplet applet, Pair<NorverixSmartCard, ECertificate> signaturePair) {
        super(parent, "PİN Girişi", modal);
        this.frmApplet = applet;
        this.signaturePair = signaturePair;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Follows the applet's setting so the dialog is not hidden behind a top-most applet
        // window.
        setAlwaysOnTop(FrmApplet.alwaysTop);

        JPanel top = new JPanel(new BorderLayout(4, 4));
        top.add(new JLabel("Elektronik imza PİN kodunuzu giriniz:"), BorderLayout.NORTH);
        top.add(txtPin, BorderLayout.CENTER);
        // Enter in the PIN field signs, the same as the İmzala key.
        txtPin.addActionListener(e -> sign());

        // The twelve labels fill the 4 x 3 grid row by row, so Sil and İmzala flank 0 on the last
        // row.
        JPanel keys = new JPanel(new GridLayout(4, 3, 4, 4));
        for (final String key : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Sil", "0", "İmzala"}) {
            JButton button = new JButton(key);
            button.addActionListener(e -> keyPressed(key));
            keys.add(button);
        }
        JButton btnCancel = new JButton("İptal");
        // Cancel only closes the dialog; the card session and the server transaction are left as
        // they are.
        btnCancel.addActionListener(e -> dispose());

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(top, BorderLayout.NORTH);
        content.add(keys, BorderLayout.CENTER);
        content.add(btnCancel, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    public void setServerData(ServerData serverData) {
        this.serverData = serverData;
    }

    private void keyPressed(String key) {
        // The PIN is read back each time, since the user may also type into the field directly.
        String pin = new String(txtPin.getPassword());
        if ("İmzala".equals(key)) {
            sign();
        } else if ("Sil".equals(key)) {
            // Removes the last character; an empty field stays empty instead of failing on
            // substring(0, -1).
            txtPin.setText(pin.isEmpty() ? "" : pin.substring(0, pin.length() - 1));
        } else {
            txtPin.setText(pin + key);
        }
    }

    /**
     * Runs on the event thread, from the İmzala key or from Enter.
     */
    private void sign() {
        final String pin = new String(txtPin.getPassword());
        if (pin.isEmpty()) {
            JavaFXUtils.showMessage(JOptionPane.ERROR_MESSAGE, "Lütfen PİN kodunuzu giriniz.", "PİN Hatası");
            return;
        }
        // The field is emptied before signing starts, so a failed attempt needs the PIN typed
        // again.
        txtPin.setText("");
        final FrmMessage frmMessage = new FrmMessage(frmApplet, "İmzalama yapılıyor. Lütfen bekleyiniz.", JOptionPane.INFORMATION_MESSAGE, "PTTKEP API");
        frmMessage.setAlwaysOnTop(FrmApplet.alwaysTop);
        frmMessage.showMessage();
        // Card login, signing and the HTTP call run on a worker thread so the event thread stays
        // free to paint the wait dialog.
        new SwingWorker<SignatureResult, Void>() {
            @Override
            protected SignatureResult doInBackground() {
                return signAndSend(pin);
            }

            @Override
            protected void done() {
                // done runs on the event thread, so the wait dialog is closed and the result shown
                // there.
                frmMessage.hideMessage();
                SignatureResult signResult;
                try {
                    signResult = get();
                } catch (InterruptedException | ExecutionException e) {
                    // signAndSend turns its own failures into results, so only unexpected worker
                    // exceptions reach here.
                    LOGGER.error("İmzalama işleminde beklenmedik hata meydana geldi.", e);
                    signResult = result(JOptionPane.ERROR_MESSAGE, "İmzalama işleminde beklenmedik hata meydana geldi.", "İmzalama Hatası");
                }
                JavaFXUtils.showMessage(signResult.getCode(), signResult.getMessage(), signResult.getTitle());
                // Only the INFORMATION_MESSAGE code marks success; after a warning or error the
                // dialog stays open for another try.
                if (signResult.getCode() == JOptionPane.INFORMATION_MESSAGE) {
                    frmApplet.resetTransactionInfo();
                    dispose();
                }
            }
        }.execute();
    }

    /**
     * Runs on the worker thread and turns every failure into a result, so done only has to show
     * it.
     */
    private SignatureResult signAndSend(String pin) {
        NorverixSmartCard card = signaturePair.first();
        ECertificate certificate = signaturePair.second();
        try {
            // Login is done on every attempt with the PIN just entered.
            card.login(pin);
        } catch (LoginException e) {
            LOGGER.warn("PİN hatalı.", e);
            try {
                // After a wrong PIN the card is asked whether it is now blocked: a blocked card
                // gives an error, otherwise the remaining try count is shown as a warning.
                if (card.pinBlocked()) {
                    return result(JOptionPane.ERROR_MESSAGE, "PİN kodunuz bloke olmuştur.", "PİN Hatası");
                }
                return result(JOptionPane.WARNING_MESSAGE, "PİN kodu hatalı. Kalan deneme hakkınız: " + card.getTryPINCount(), "PİN Hatası");
            } catch (Exception ex) {
                // If the PIN state cannot be read, the user still learns the PIN was wrong,
                // without the count.
                LOGGER.error("PİN durumu okunamadı.", ex);
                return result(JOptionPane.WARNING_MESSAGE, "PİN kodu hatalı.", "PİN Hatası");
            }
        } catch (Exception e) {
            // Any login failure other than LoginException is reported as a card error, not a PIN
            // error.
            LOGGER.error("Akıllı karta giriş yapılamadı.", e);
            return result(JOptionPane.ERROR_MESSAGE, "Akıllı karta giriş yapılamadı.", "Akıllı Kart Hatası");
        }
        byte[] signature;
        try {
            // A new signer with fresh configuration objects is built for each attempt.
            NorverixCadesSigner cadesSigner = new NorverixCadesSigner(new SignatureConfigImpl(), new NorverixApiConfigImpl(),
                    new SignatureTimestampConfigImpl(), new PdfSignatureConfigImpl());
            // The server's hash is Base64-decoded and signed as a BES signature by the card's
            // signer for this certificate.
            signature = cadesSigner.sign(ESignatureType.TYPE_BES, new SignableHash(Base64.decode(serverData.getHash())),
                    card.getSigner(certificate), certificate, false);
        } catch (Exception e) {
            LOGGER.error("İmzalama yapılamadı.", e);
            return result(JOptionPane.ERROR_MESSAGE, "İmzalama yapılamadı: " + e.getMessage(), "İmzalama Hatası");
        }
        ClientData clientData = new ClientData();
        clientData.setSignatureValue(java.util.Base64.getEncoder().encodeToString(signature));
        // The identity number comes from the certificate subject's serial number attribute, not
        // from the server data.
        clientData.setIdentityNumber(certificate.getSubject().getSerialNumberAttribute());
        // UUID and signature type are echoed from the server's reply so the server can tie this
        // signature to its transaction.
        clientData.setTransactionUUID(serverData.getTransactionUUID());
        clientData.setSignatureType(serverData.getSignatureType());
        try {
            ServerData answer = ServerConnectionManager.getInstance().sendSignedDataToServer(clientData);
            LOGGER.info("İmza gönderildi. Status Code: " + answer.getStatusCode() + " " + answer.getStatusMessage());
            // Status code 0 is the server's success; its message becomes the shown result.
            if (answer.getStatusCode() == 0) {
                return result(JOptionPane.INFORMATION_MESSAGE, answer.getStatusMessage(), "İmzalama Sonucu");
            }
            return result(JOptionPane.ERROR_MESSAGE, "HATA : " + answer.getStatusMessage(), "İşlem Hatası");
        } catch (Exception e) {
            LOGGER.error("İmza sunucuya gönderilemedi.", e);
            // Any send failure is reported as a connection failure naming the configured
            // SEND_DATA_URL host.
            return result(JOptionPane.ERROR_MESSAGE, FrmApplet.getPropertyHost(PropertiesNames.SEND_DATA_URL) + " Adresine bağlanılamadı.", "İşlem Hatası");
        }
    }

    /**
     * Builds the value done shows; code is the JOptionPane message type and also decides success.
     */
    private static SignatureResult result(int code, String message, String title) {
        SignatureResult signResult = new SignatureResult();
        signResult.setCode(code);
        signResult.setMessage(message);
        signResult.setTitle(title);
        return signResult;
    }
}

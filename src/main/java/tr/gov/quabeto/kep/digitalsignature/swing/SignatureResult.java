/*
 * Carries one background step's outcome to the event thread: the JOptionPane message type with the
 * message and title to show, and optionally a card and certificate pair.
 */
package tr.gov.quabeto.kep.digitalsignature.swing;

import javax.swing.JOptionPane;

import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;

/**
 * Arka planda yapılan bir adımın sonucu. Kod JOptionPane mesaj tipidir: 0 hata, 1 bilgi mesajı gösterilir;
 * başarılı yollar kodu değiştirmez, bu yüzden varsayılan değer ikisinden de farklıdır (PLAIN_MESSAGE).
 */
public class SignatureResult {

    /**
     * PLAIN_MESSAGE is -1, so a result whose code was never set counts as neither error (0) nor
     * success (1).
     */
    private int code = JOptionPane.PLAIN_MESSAGE;
    private String message;
    private String title;
    /**
     * Card and certificate pair that goes with the result; null unless set.
     */
    private Pair<NorverixSmartCard, ECertificate> signaturePair;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Pair<NorverixSmartCard, ECertificate> getSignaturePair() {
        return signaturePair;
    }

    public void setSignaturePair(Pair<NorverixSmartCard, ECertificate> signaturePair) {
        this.signaturePair = signaturePair;
    }
}

/*
 * Finds the first usable card, opens one session on it that lasts for the life of the JVM and
 * hands out its signature certificates and signers. getInstance creates the single instance on
 * first use; getSigner logs in with the PIN only when the session is not logged in yet, and logout
 * ends the login if there is one. Callers choose a certificate with getSignatureCertificate, then
 * ask for a signer with the PIN.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Logger;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.tools.SmartCardOp;

/**
 * Kartı kendisi bulan imzalayıcı yöneticisi: okuyuculardaki ilk tanınan kartın slotunda bir oturum açar, imza
 * sertifikasını ve imzalayıcısını verir. JVM başına bir tane; kart bulunamazsa SmartCardException.
 */
public class SmartCardManager {
    private static final Logger LOGGER = Logger.getLogger(SmartCardManager.class);
    /** Nitelikli sertifika beyanları (qcStatements) uzantısı. */
    private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

    /**
     * Shared by every caller and guarded by getInstance's lock.
     */
    private static SmartCardManager instance;

    /**
     * The card with the session opened in the constructor.
     */
    private final NorverixSmartCard smartCard;

    private SmartCardManager() throws ESYAException {
        Pair<Long, CardType> found = null;
        // The first entry with a slot other than -1 and a known type wins; later cards are
        // ignored.
        for (Pair<Long, CardType> card : SmartCardOp.findCardTypesAndSlots()) {
            if (found == null && card.first() != -1 && card.second() != CardType.UNKNOWN) {
                found = card;
            }
        }
        if (found == null) {
            // With no usable card construction fails, so getInstance throws and keeps no instance.
            throw new SmartCardException("Takılı bir akıllı kart bulunamadı.");
        }
        try {
            smartCard = new NorverixSmartCard(found.second());
            smartCard.openSession(found.first());
        } catch (Exception e) {
            // The session failure is wrapped with the card type's name; instance stays null, so a
            // later getInstance tries again.
            throw new SmartCardException("Kart açılamadı: " + found.second().getName(), e);
        }
        LOGGER.info("Kart: " + found.second().getName() + ", slot " + found.first());
    }

    /**
     * synchronized so concurrent first calls create only one instance and one session.
     */
    public static synchronized SmartCardManager getInstance() throws ESYAException {
        if (instance == null) {
            instance = new SmartCardManager();
        }
        return instance;
    }

    /**
     * Kartın ilk imza sertifikası: qualified ise nitelikli (qcStatements uzantılı), nonQualified ise niteliksiz
     * olanlardan.
     */
    public ECertificate getSignatureCertificate(boolean qualified, boolean nonQualified) throws ESYAException {
        for (ECertificate certificate : smartCard.getSignatureECertificates()) {
            // A certificate counts as qualified when it has the qcStatements extension;
            // getExtensionValue returns null when it is absent.
            boolean qc = certificate.asX509Certificate().getExtensionValue(QC_STATEMENTS) != null;
            // Example: qualified true and nonQualified false returns the first certificate with
            // the extension; both false always ends in the exception.
            if (qc ? qualified : nonQualified) {
                return certificate;
            }
        }
        throw new SmartCardException("Kartta istenen türde imza sertifikası yok.");
    }

    /**
     * Logs in if needed, then asks the card for the signer of this certificate.
     */
    public BaseSigner getSigner(String pin, ECertificate certificate) throws ESYAException {
        login(pin);
        return smartCard.getSigner(certificate);
    }

    /**
     * As above, with an explicit signature algorithm and its parameters passed to the card.
     */
    public BaseSigner getSigner(String pin, ECertificate certificate, String signatureAlg, AlgorithmParameterSpec params) throws ESYAException {
        login(pin);
        return smartCard.getSigner(certificate, signatureAlg, params);
    }

    public void logout() throws ESYAException {
        if (smartCard.isLogin()) {
            smartCard.logout();
        }
    }

    /**
     * Once the session is logged in the pin argument is not used again until logout.
     */
    private void login(String pin) throws ESYAException {
        if (!smartCard.isLogin()) {
            smartCard.login(pin);
        }
    }
}

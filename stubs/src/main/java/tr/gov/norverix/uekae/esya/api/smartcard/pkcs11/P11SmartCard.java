// Replaces the e-signature API's session-level card (api.smartcard.pkcs11.P11SmartCard): one session on a slot
// of the card type's PKCS#11 driver, the user login, the certificates on the card and signers with its keys.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.keyfinder.KeyFinder;

public class P11SmartCard {

    private static final Logger LOGGER = Logger.getLogger(P11SmartCard.class);

    // PKCS#11 return values (their constants moved between JDK 17 updates)
    private static final long CKR_PIN_INCORRECT = 0xA0, CKR_PIN_INVALID = 0xA1, CKR_PIN_LEN_RANGE = 0xA2,
            CKR_PIN_LOCKED = 0xA4, CKR_USER_ALREADY_LOGGED_IN = 0x100;

    private final SmartCard mSmartCard;

    /** The open session, valid while mSessionOpen. */
    protected long session;

    /** The slot of the open session. */
    protected long slot;

    private boolean mSessionOpen;

    public P11SmartCard(CardType aCardType) throws PKCS11Exception, IOException {
        mSmartCard = new SmartCard(aCardType);
    }

    public SmartCard getSmartCard() {
        return mSmartCard;
    }

    public void openSession(long aSlotId) throws PKCS11Exception {
        session = mSmartCard.getPKCS11().C_OpenSession(aSlotId, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
        slot = aSlotId;
        mSessionOpen = true;
    }

    /**
     * True while the session opened here is still known to the token (a removed card ends it).
     */
    public boolean isSessionActive() {
        if (!mSessionOpen) {
            return false;
        }
        try {
            mSmartCard.getSessionInfo(session);
            return true;
        } catch (PKCS11Exception e) {
            LOGGER.debug("Session " + session + " is gone: " + e.getMessage());
            return false;
        }
    }

    /**
     * Logs the user in with the PIN. A user logged in already is logged out first, so the PIN is checked again.
     */
    public void login(String aPin) throws SmartCardException, LoginException {
        try {
            mSmartCard.getPKCS11().C_Login(session, PKCS11Constants.CKU_USER, aPin.toCharArray());
        } catch (PKCS11Exception e) {
            long code = e.getErrorCode();
            if (code == CKR_USER_ALREADY_LOGGED_IN) {
                logout();
                login(aPin);
            } else if (code == CKR_PIN_LOCKED) {
                throw new LoginException("PIN bloke olmuş", e);
            } else if (code == CKR_PIN_INCORRECT || code == CKR_PIN_INVALID
                    || code == CKR_PIN_LEN_RANGE) {
                throw new LoginException("PIN hatalı", e);
            } else {
                throw new SmartCardException(e);
            }
        }
    }

    public void logout() throws SmartCardException {
        try {
            mSmartCard.getPKCS11().C_Logout(session);
        } catch (PKCS11Exception e) {
            throw new SmartCardException(e);
        }
    }

    /**
     * DER certificates on the card whose key usage allows signing (digitalSignature or nonRepudiation).
     */
    public List<byte[]> getSignatureCertificates() throws SmartCardException {
        return getCertificates(0, 1);
    }

    /**
     * DER certificates on the card whose key usage allows encryption (keyEncipherment or keyAgreement).
     */
    public List<byte[]> getEncryptionCertificates() throws SmartCardException {
        return getCertificates(2, 4);
    }

    private List<byte[]> getCertificates(int aUsage, int aOtherUsage) throws SmartCardException {
        List<byte[]> certificates = new ArrayList<>();
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (long handle : mSmartCard.findObjects(session, new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE))) {
                byte[] encoded = mSmartCard.getAttributeBytes(session, handle, PKCS11Constants.CKA_VALUE);
                boolean[] usage = ((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded))).getKeyUsage();
                if (usage == null || usage[aUsage] || usage[aOtherUsage]) {
                    certificates.add(encoded);
                }
            }
        } catch (PKCS11Exception | CertificateException e) {
            throw new SmartCardException(e);
        }
        return certificates;
    }

    public BaseSigner getSigner(X509Certificate aCert, String aSigningAlg) throws SmartCardException {
        return getSigner(aCert, aSigningAlg, null);
    }

    /**
     * A signer with the private key of the certificate (the key with the certificate object's CKA_ID); it signs
     * in this session, so the user must be logged in when it signs.
     */
    public BaseSigner getSigner(X509Certificate aCert, String aSigningAlg, AlgorithmParameterSpec aParams) throws SmartCardException {
        try {
            long[] certificates = mSmartCard.findObjects(session, new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, aCert.getEncoded()));
            if (certificates.length == 0) {
                throw new SmartCardException("Sertifika kartta bulunamadı: " + aCert.getSubjectX500Principal());
            }
            byte[] id = mSmartCard.getAttributeBytes(session, certificates[0], PKCS11Constants.CKA_ID);
            return new P11Signer(mSmartCard, session, slot, new KeyFinder(mSmartCard, session, id), aSigningAlg, aParams);
        } catch (PKCS11Exception | CertificateException e) {
            throw new SmartCardException(e);
        }
    }
}

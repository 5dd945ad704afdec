/*
 * Extends the library's PKCS#11 card with typed certificate lists, a signer choice driven by the
 * certificate's key type, and live checks on the session and token. Each getSigner call asks the
 * parent for a signer and then records both that signer and the certificate in fields returned by
 * getSelectedSigner and getSelectedCertificate. Those two therefore reflect only the most recent
 * successful call and are null before one. Login state and PIN flags are read from the card
 * through the inherited session and slot handles on every call.
 */
package tr.gov.quabeto.kep.signature.norverix.smartcard;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_SESSION_INFO;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.P11SmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public class NorverixSmartCard extends P11SmartCard implements INorverixSmartCard{

    private BaseSigner signer;
    private ECertificate certificate;
    private CardType cardType;

    public NorverixSmartCard(CardType aCardType) throws PKCS11Exception, IOException {
        super(aCardType);
        cardType = aCardType;
    }

    public CardType getCardType() {
        return cardType;
    }

    public List<ECertificate> getSignatureECertificates() throws ESYAException {
        // The parent's order is kept, one ECertificate per byte array; an empty list from the
        // parent gives an empty result.
        List<ECertificate> certificateList = new ArrayList<>();
        List<byte[]> certs = super.getSignatureCertificates();
        for(byte[] cert : certs) {
            certificateList.add(new ECertificate(cert));
        }
        return certificateList;
    }

    public List<ECertificate> getEncryptionECertificates() throws ESYAException {
        List<ECertificate> certificateList = new ArrayList<>();
        List<byte[]> certs = super.getEncryptionCertificates();
        for(byte[] cert : certs) {
            certificateList.add(new ECertificate(cert));
        }
        return certificateList;
    }

    public BaseSigner getSigner(ECertificate aCert) throws SmartCardException {
        String aSigningAlgg ="";
        // Only a key algorithm of exactly "EC" selects ECDSA with SHA-384; every other key
        // algorithm goes to the else branch, so a key reporting "RSA" yields RSA-with-SHA256.
        if(aCert.asX509Certificate().getPublicKey().getAlgorithm().equals("EC")) {
            aSigningAlgg = "ECDSA-with-SHA384";
        }
        else {
            aSigningAlgg = "RSA-with-SHA256";
        }
        // The fields are assigned only after the parent returns, so if it throws
        // SmartCardException the earlier selection stays as it was.
        signer = super.getSigner(aCert.asX509Certificate(),aSigningAlgg);
        certificate = aCert;
        return signer;
    }

    public BaseSigner getSigner(ECertificate aCert, String aSigningAlg) throws SmartCardException {
        String aSigningAlgg ="";
        // The algorithm name comes from the key type by the same rule as the one-argument
        // overload.
        if(aCert.asX509Certificate().getPublicKey().getAlgorithm().equals("EC")) {
            aSigningAlgg = "ECDSA-with-SHA384";
        }
        else {
            aSigningAlgg = "RSA-with-SHA256";
        }
        signer = super.getSigner(aCert.asX509Certificate(),aSigningAlgg);
        certificate = aCert;
        return signer;
    }

    public BaseSigner getSigner(ECertificate aCert, String aSigningAlg, AlgorithmParameterSpec aParams) throws SmartCardException {
        String aSigningAlgg ="";
        if(aCert.asX509Certificate().getPublicKey().getAlgorithm().equals("EC")) {
            aSigningAlgg = "ECDSA-with-SHA384";
        }
        else {
            aSigningAlgg = "RSA-with-SHA256";
        }
        // Same key-type rule, with the parameter spec passed to the parent alongside the chosen
        // name.
        signer = super.getSigner(aCert.asX509Certificate(),aSigningAlgg,aParams);
        certificate = aCert;
        return signer;
    }

    public BaseSigner getSelectedSigner() {
        return signer;
    }

    public ECertificate getSelectedCertificate() {
        return certificate;
    }

    public boolean isLogin() throws SmartCardException {
        try {
            // session is the handle inherited from the parent; a PKCS#11 failure while reading its
            // info is rethrown as SmartCardException.
            CK_SESSION_INFO sessionInfo = super.getSmartCard().getSessionInfo(session);
            // In PKCS#11 terms, read-only or read-write user sessions and a read-write
            // security-officer session count as logged in; the public session states fall through
            // to false.
            if(sessionInfo.state == PKCS11Constants.CKS_RO_USER_FUNCTIONS
                    || sessionInfo.state == PKCS11Constants.CKS_RW_USER_FUNCTIONS)
                return true;
            else if(sessionInfo.state == PKCS11Constants.CKS_RW_SO_FUNCTIONS) {
                return true;
            }
        }
        catch (PKCS11Exception ex) {
            throw new SmartCardException(ex);
        }
        return false;
    }

    /**
     * The same inherited handle that isLogin queries.
     */
    public long getSessionID() {
        return session;
    }

    public boolean pinBlocked() throws PKCS11Exception {
        // Token info is fetched anew on each call, so the result follows the card's current flags;
        // only the user-PIN-locked bit decides it.
        long tokenFlags = super.getSmartCard().getTokenInfo(slot).flags;
        return (tokenFlags & PKCS11Constants.CKF_USER_PIN_LOCKED) != 0;
    }

    public int getTryPINCount() throws PKCS11Exception{
        long tokenFlags = super.getSmartCard().getTokenInfo(slot).flags;
        // Final-try is tested before count-low, so with both flags set the result is 1; with
        // neither set the method reports the full three attempts.
        boolean userCountLow = (tokenFlags & PKCS11Constants.CKF_USER_PIN_COUNT_LOW) != 0;
        boolean userCountFinal = (tokenFlags & PKCS11Constants.CKF_USER_PIN_FINAL_TRY) != 0;
        if(userCountFinal) { // Son Şans PIN ini girmişse
            return 1;
        }

        if(userCountLow) { // Yanlış PIN girdi
            return 2;
        }
        return 3; // 3 şansı var PIN ini yazmadı
    }
}

// Replaces the e-signature API's key finder (api.smartcard.keyfinder.KeyFinder): finds the private key object of
// a given CKA_ID on a token (visible after login) and tells its size.
package tr.gov.norverix.uekae.esya.api.smartcard.keyfinder;

import java.math.BigInteger;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public class KeyFinder {

    private final SmartCard mSmartCard;

    private final long mSession;

    private final byte[] mKeyId;

    public KeyFinder(SmartCard aSmartCard, long aSession, byte[] aKeyId) {
        mSmartCard = aSmartCard;
        mSession = aSession;
        mKeyId = aKeyId;
    }

    public long getKeyHandle() throws SmartCardException, PKCS11Exception {
        long[] keys = mSmartCard.findObjects(mSession, new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PRIVATE_KEY),
                new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, mKeyId));
        if (keys.length == 0) {
            throw new SmartCardException("Sertifikanın özel anahtarı kartta bulunamadı (PIN girildi mi?)");
        }
        return keys[0];
    }

    /**
     * The RSA modulus length in bits.
     */
    public int getKeyLength() throws SmartCardException, PKCS11Exception {
        return new BigInteger(1, mSmartCard.getAttributeBytes(mSession, getKeyHandle(), PKCS11Constants.CKA_MODULUS)).bitLength();
    }
}

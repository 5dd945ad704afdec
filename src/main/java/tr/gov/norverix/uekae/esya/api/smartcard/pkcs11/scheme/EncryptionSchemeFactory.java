/*
 * Chooses the encryption scheme for a PKCS#11 cipher operation from an algorithm name. RSA PKCS#1
 * gets a plain RSAPKCS_ES. A name passing the MESSAGES[0] containment test gets an RSAOAEP_ES
 * built from the KeyFinder's key length, the OAEP parameters and the slot's mechanism list. Every
 * other name is rejected with a SmartCardException.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;

import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.norverix.uekae.esya.api.smartcard.keyfinder.KeyFinder;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.ISmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public class EncryptionSchemeFactory {

    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * The exact PKCS#1 match is tested before the containment test, so that name never reaches the
     * OAEP branch; that scheme is returned without an init call, unlike the OAEP one.
     */
    public static IEncryptionScheme getEncryptionScheme(boolean aIsEncryption, String aAlgorithm, AlgorithmParameterSpec aParams, ISmartCard aSC, long aSlotID, KeyFinder aKeyFinder) throws SmartCardException, PKCS11Exception {
        if (aAlgorithm.equals(Algorithms.CIPHER_RSA_PKCS1))
            return new RSAPKCS_ES();
        else if (aAlgorithm.contains(MESSAGES[0])) {
            int _keyLength = aKeyFinder.getKeyLength();

            OAEPParameterSpec _oaep;
            // Null parameters fall back to the JDK default OAEP spec; a spec of any other type
            // throws rather than being ignored.
            if (aParams == null)
                _oaep = OAEPParameterSpec.DEFAULT;
            else if (aParams instanceof OAEPParameterSpec)
                _oaep = (OAEPParameterSpec) aParams;
            else
                throw new SmartCardException(MESSAGES[2]);

            // Reads the card's supported mechanisms for this slot, so the OAEP scheme can be
            // matched against what the token offers.
            long[] mechos = aSC.getMechanismList(aSlotID);

            RSAOAEP_ES _scheme = new RSAOAEP_ES(_oaep, _keyLength, mechos);
            // The direction flag is passed to the scheme before it is handed back.
            _scheme.init(aIsEncryption);
            return _scheme;
        }
        throw new SmartCardException(MESSAGES[1] + aAlgorithm);
    }

    // Strings are stored XOR-encoded and decoded when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

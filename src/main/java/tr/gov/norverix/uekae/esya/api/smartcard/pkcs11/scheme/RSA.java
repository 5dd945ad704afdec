package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSA {

    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode("")
    };

    protected static Logger logger = LoggerFactory.getLogger(RSA.class);

    private final static BigInteger ZERO = BigInteger.ZERO;
    private final static BigInteger ONE = BigInteger.ONE;

    private RSA() {
    }


    /**
     * verify by crypting a signature
     * @param aPublicKey public key
     * @param aSignature data to be decrypted
     * @return decrypted signature
     */
    public static final BigInteger verify( PublicKey aPublicKey, BigInteger aSignature) {
        try {
            return crypt((RSAPublicKey) aPublicKey, aSignature);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(MESSAGES[2],e);
        }
    }


    /**
     * encrypt by crypting a message
     * @param aPublicKey public key
     * @param aMessage data to be encrypted
     */
    public static final BigInteger encrypt(PublicKey aPublicKey,  BigInteger aMessage) {
        try {
            return crypt((RSAPublicKey) aPublicKey, aMessage);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(MESSAGES[1],e);
        }
    }


    public static final byte[] I2OSP(BigInteger t , int len){
        byte[] tt = t.toByteArray(),I2OSP;
        if(tt.length < len) {
            I2OSP = new byte[len];
            System.arraycopy(tt, 0, I2OSP, len - tt.length, tt.length);
        }
        else if(tt.length > len) {
            int lengthDif = tt.length - len;
            for (int i = 0; i < lengthDif;i++) {
                if(tt[i] != 0x00)
                    throw new IllegalArgumentException(MESSAGES[0]);
            }
            I2OSP = new byte[len];
            System.arraycopy(tt, lengthDif, I2OSP, 0, len);
        }
        else
            return tt;
        return I2OSP;
    }

    /** crypt
     * perform an RSA operation
     * @param key public key
     * @param integer value to be raised to the public exponent
     * @return RSA(integer)
     */
    private final static BigInteger crypt( RSAPublicKey key, BigInteger integer) {
        final BigInteger modulus = key.getModulus();
        if (integer.compareTo(ZERO) < 0 || integer.compareTo(modulus.subtract(ONE))>0)
            throw new IllegalArgumentException();
        return integer.modPow(key.getPublicExponent(), modulus);
    }

    // Strings are stored XOR-encoded and decoded when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

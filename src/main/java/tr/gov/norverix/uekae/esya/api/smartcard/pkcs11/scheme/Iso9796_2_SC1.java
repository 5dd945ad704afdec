/*
 * Builds an ISO/IEC 9796-2 scheme 1 message representative in software, so the card only performs
 * a raw RSA operation through CKM_RSA_X_509. getSignatureInput hashes the message with the digest
 * tied to the signature algorithm. It then lays out a keyLength-byte block: header and padding, as
 * much of the message as fits, the hash, and a trailing 0xBC. Whether the whole message fits picks
 * the full-recovery (0x40) or partial-recovery (0x60) header bits.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public class Iso9796_2_SC1 implements ISignatureScheme {

    // parameters
    String signatureAlg;
    long mechanism;

    //internal
    int keyLength;
    boolean signing;

    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * aKeyLength is later used as a byte count: it is the block size, and it is multiplied by 8
     * for bits.
     */
    public Iso9796_2_SC1(String aSignatureAlg, int aKeyLength) {
       signatureAlg = aSignatureAlg;
       keyLength = aKeyLength;
    }

    /**
     * Always asks for raw X.509 RSA, because all padding is built in getSignatureInput; the
     * algorithm and key length play no part here.
     */
    public CK_MECHANISM getMechanism() {
        CK_MECHANISM mechanism = new CK_MECHANISM(0);
        mechanism.mechanism = CKM_RSA_X_509;
        return mechanism;
    }

    public byte[] getSignatureInput(byte[] aTobeSigned) throws SmartCardException, PKCS11Exception {
        // A key length that is not a multiple of 128 throws before any hashing.
        if (keyLength % 128 != 0)
            throw new SmartCardException(MESSAGES[2] + keyLength + MESSAGES[1]);

        String digestAlg;
        try {
            digestAlg = Algorithms.getDigestAlgOfSignatureAlg(signatureAlg);
        } catch (ESYAException e) {
            throw new SmartCardException(MESSAGES[3],e);
        }
        MessageDigest digest;
        byte[] hash;
        try {
            digest = MessageDigest.getInstance(digestAlg);
            digest.update(aTobeSigned);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new SmartCardException(MESSAGES[0],e);
        }

        byte[] em = new byte[keyLength];
        // length starts at the hash's offset, which is the block minus the digest and the trailer
        // byte; for example, 128 bytes with SHA-1 gives 128-20-1 = 107.
        int header = 0, tLastByte = 0, length = em.length - digest.getDigestLength()-1;
        System.arraycopy(hash , 0 , em , length,  hash.length);
        em[em.length - 1] = (byte) 0xbc;
        // bits of message and hash that do not fit into the key length
        int r = ((aTobeSigned.length + digest.getDigestLength()) * 8) + 4 + 8 - (keyLength * 8);
        // r > 0 means the message bits, hash bits, 8 trailer bits and 4 header bits together
        // exceed the block. For example, keyLength 128 with SHA-1 and a 150-byte message gives r =
        // 170*8+12-1024 = 348, so only a prefix of the message is embedded.
        if (r > 0) {
            // Drops r, rounded up to whole bytes, from the message end: (348+7)/8 = 44, so 106
            // bytes are kept and copied directly before the hash at offset 107-106 = 1.
            int plRecovered = aTobeSigned.length - ((r + 7) / 8);
            header = 0x60;
            length = length - plRecovered;
            System.arraycopy(aTobeSigned , 0 , em , length, plRecovered);
            // In the example length is 1, so no padding room remains and the first byte becomes
            // 0x0A|0x60 = 0x6A; wider gaps are filled with 0xBB from index length-1 down to 1.
            if(length - 1 > 0) {
                for (int i = length - 1; i != 0; i--) {
                    em[i] = (byte) 0xBB;
                }
                // Flipping the lowest bit turns the last padding byte into 0xBA, which marks where
                // the message begins. The first byte gets low nibble 0xB under the header.
                em[length - 1] = (byte) (em[length - 1] ^ (byte) 1);
                em[0] = (byte) 0x0B;
                em[0] |= header;
            }
            else {
                em[0] = (byte) 0x0A;
                em[0] |= header;
            }
        }
        else {
            // Full recovery example: keyLength 128, SHA-1 and a 50-byte message give r =
            // 70*8+12-1024 = -452. The message is copied at 107-50 = 57, bytes 1..55 become 0xBB,
            // byte 56 becomes 0xBA, and byte 0 becomes 0x0B|0x40 = 0x4B.
            header = 0x40;
            length = length - aTobeSigned.length;
            System.arraycopy(aTobeSigned , 0 , em , length , aTobeSigned.length);
            if(length - 1 > 0) {
                for (int i = length - 1; i != 0; i--)
                    em[i] = (byte) 0xBB;
                em[length - 1] = (byte) (em[length - 1] ^ (byte) 1);
                em[0] = (byte) 0x0B;
                em[0] |= header;
            }
            else {
                em[0] = (byte) 0x0A;
                em[0] |= header;
            }
        }
        return em;
    }

    public void init(boolean aIsSigning) {
        signing = aIsSigning;
    }

    // Strings are stored XOR-encoded and decoded when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

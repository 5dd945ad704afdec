/*
 * Prepares ECDSA signing on a PKCS#11 token. getMechanism picks the card's combined SHA-1 ECDSA
 * mechanism or raw CKM_ECDSA, using the requested algorithm and the slot's mechanism list.
 * getSignatureInput makes the same choice to decide whether the message goes to the card unchanged
 * or is first hashed in software. Both methods read the algorithm and mechanism array fixed by the
 * constructor, and getSignatureInput fails with getMechanism's exception when no mechanism fits.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import sun.security.pkcs11.wrapper.CK_MECHANISM;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

public class ECDSA_SS implements ISignatureScheme {

    String  signingAlg;
    /**
     * Mechanism codes the slot supports; getMechanism only selects a code found in this array.
     */
    long[]  mechanisms;
    boolean signing;

    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode("")
    };

    public ECDSA_SS(String aSigningAlg, long[] aMechanismList)
    {
        signingAlg = aSigningAlg;
        mechanisms = aMechanismList;
    }    

    /**
     * getMechanism runs first, so an unsupported algorithm or slot throws here before any hashing
     * is done.
     */
    public byte[] getSignatureInput(byte[] aMessage) throws SmartCardException {
        CK_MECHANISM ck_mechanism = getMechanism();

        // The card hashes the message itself, or raw ECDSA is asked for
        if(ck_mechanism.mechanism == CKM_ECDSA_SHA1){
            return aMessage;
        }
        else if (signingAlg.equals(Algorithms.SIGNATURE_ECDSA)) {
                return aMessage;
        }
        else {
            // Reached when a hashed ECDSA variant was mapped to raw CKM_ECDSA, so the digest named
            // by the algorithm is computed here. For example, ECDSA with SHA-256 on a slot listing
            // only CKM_ECDSA returns the 32-byte SHA-256 hash, and ECDSA-SHA1 on a slot without
            // CKM_ECDSA_SHA1 returns the 20-byte SHA-1 hash.
            String digestAlg = null;
            try {
                digestAlg = Algorithms.getDigestAlgOfSignatureAlg(signingAlg);
            } catch (ESYAException e) {
                throw new SmartCardException(e);
            }
            try {
                MessageDigest digest = MessageDigest.getInstance(digestAlg);
                return digest.digest(aMessage);
            } catch (NoSuchAlgorithmException e) {
                throw new SmartCardException(MESSAGES[0],e);
            }
        }
    }

    /**
     * CKM_ECDSA_SHA1 is preferred only for the SHA-1 algorithm and only when the slot lists it.
     * Otherwise any of the six ECDSA names falls back to CKM_ECDSA if listed. Anything else
     * throws, and the message includes the algorithm and the mechanism list.
     */
    public CK_MECHANISM getMechanism()  throws SmartCardException{
        // The mechanism code starts at 0 and is overwritten by one of the branches below or never
        // returned.
        CK_MECHANISM mechanism = new CK_MECHANISM(0);

        if (signingAlg.equals(Algorithms.SIGNATURE_ECDSA_SHA1) && SmartOp._in(CKM_ECDSA_SHA1, mechanisms))
            mechanism.mechanism = CKM_ECDSA_SHA1;
        else if ((signingAlg.equals(Algorithms.SIGNATURE_ECDSA) || signingAlg.equals(Algorithms.SIGNATURE_ECDSA_SHA1)
                || signingAlg.equals(Algorithms.SIGNATURE_ECDSA_SHA224) ||
                signingAlg.equals(Algorithms.SIGNATURE_ECDSA_SHA256) ||signingAlg.equals(Algorithms.SIGNATURE_ECDSA_SHA384) ||
                signingAlg.equals(Algorithms.SIGNATURE_ECDSA_SHA512)) &&
                SmartOp._in(CKM_ECDSA, mechanisms))
            mechanism.mechanism = CKM_ECDSA;

        else
            throw new SmartCardException(MESSAGES[2] + signingAlg + MESSAGES[1] + Arrays.toString(mechanisms));
        return mechanism;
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
                    key = 70;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

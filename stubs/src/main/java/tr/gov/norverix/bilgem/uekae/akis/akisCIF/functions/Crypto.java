// Replaces the e-ID card command library's hash helper, handing on to the JDK's MessageDigest.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Crypto {

    private Crypto() {
    }

    /** The digest of data with the JCA algorithm named (e.g. "SHA-256"). */
    public static byte[] computeHashValue(byte[] data, String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

// Replaces the e-signature API's one-shot digest helper (api.crypto.util.DigestUtil), on the JDK's MessageDigest.
package tr.gov.norverix.uekae.esya.api.crypto.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;

public final class DigestUtil {

    private DigestUtil() {
    }

    public static byte[] digest(DigestAlg alg, byte[] data) throws CryptoException {
        try {
            return MessageDigest.getInstance(alg.getName()).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Özet algoritması bulunamadı: " + alg.getName(), e);
        }
    }
}

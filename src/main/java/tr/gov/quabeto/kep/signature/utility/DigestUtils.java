package tr.gov.quabeto.kep.signature.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bu sınıf özet (digest) işlemleri için kullanılır.
 */
public final class DigestUtils extends org.apache.commons.codec.digest.DigestUtils {

    private DigestUtils() {
    }

    /**
     * Verili algoritmayla ham verinin özetini çıkartır.
     * @param data Veri
     * @param alg Algoritma ismi
     * @return Özet değeri
     * @throws NoSuchAlgorithmException Hata
     */
    public static byte[] getDigest(byte[] data, String alg) throws NoSuchAlgorithmException {
        // A new MessageDigest is created per call, so no digest state is shared between calls. An
        // unknown algorithm name throws NoSuchAlgorithmException.
        MessageDigest messageDigest = MessageDigest.getInstance(alg);
        return messageDigest.digest(data);
    }
}

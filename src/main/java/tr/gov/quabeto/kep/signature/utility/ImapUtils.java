package tr.gov.quabeto.kep.signature.utility;

import java.security.SecureRandom;

import org.bouncycastle.util.encoders.Hex;
import org.soulwing.crypt4j.Crypt;

/**
 * Imap işlevleri için kullanılır.
 */
public final class ImapUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private ImapUtils() {
    }

    /**
     *  $5$ prefix ile sha256 tabanlı password oluşturur.
     * @param password Şifre
     * @return Hashlenmiş şifre
     */
    public static String generateImapPassword(String password) {
        // The "$5$" prefix selects SHA-256 based crypt.
        return generateImapPassword(password, "$5$");
    }

    /**
     * Verilen salt önekiyle rastgele salt üretip şifrenin crypt özetini oluşturur.
     *
     * @param password Şifre
     * @param saltPrefix Salt'ın başındaki karakterleri
     * @return Üretilen şifre
     */
    public static String generateImapPassword(String password, String saltPrefix) {
        try {
            // 8 random bytes give a 16-character hex salt, so the salt argument is the prefix plus
            // 16 hex characters.
            byte[] saltBytes = new byte[8];
            RANDOM.nextBytes(saltBytes);
            String saltHex = Hex.toHexString(saltBytes);
            return Crypt.crypt(password.toCharArray(), saltPrefix + saltHex);
        } catch (Exception ex) {
            // Any failure, including a null password, returns null instead of throwing.
            return null;
        }
    }
}

// Replaces the e-signature API's algorithm name registry (api.common.crypto.Algorithms) used by the PKCS#11 schemes.
package tr.gov.norverix.uekae.esya.api.common.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;

public final class Algorithms {

    /** Raw ECDSA: the caller hands in the digest itself. */
    public static final String SIGNATURE_ECDSA = "ECDSA";
    public static final String SIGNATURE_ECDSA_SHA1 = SignatureAlg.ECDSA_SHA1.getName();
    public static final String SIGNATURE_ECDSA_SHA224 = SignatureAlg.ECDSA_SHA224.getName();
    public static final String SIGNATURE_ECDSA_SHA256 = SignatureAlg.ECDSA_SHA256.getName();
    public static final String SIGNATURE_ECDSA_SHA384 = SignatureAlg.ECDSA_SHA384.getName();
    public static final String SIGNATURE_ECDSA_SHA512 = SignatureAlg.ECDSA_SHA512.getName();
    public static final String CIPHER_RSA_PKCS1 = "RSA/ECB/PKCS1Padding";
    public static final String DIGEST_SHA1 = DigestAlg.SHA1.getName();

    private Algorithms() {
    }

    /** JCA digest name of a signature algorithm named "X-with-SHAnnn" (or a SignatureAlg name). */
    public static String getDigestAlgOfSignatureAlg(String signatureAlg) throws ESYAException {
        SignatureAlg alg = SignatureAlg.fromName(signatureAlg);
        if (alg != null) {
            return alg.getDigestAlg().getName();
        }
        int i = signatureAlg == null ? -1 : signatureAlg.toLowerCase().lastIndexOf("-with-");
        DigestAlg digest = i < 0 ? null : DigestAlg.fromName(signatureAlg.substring(i + 6));
        if (digest == null) {
            throw new ESYAException("İmza algoritmasının özet algoritması bulunamadı: " + signatureAlg);
        }
        return digest.getName();
    }

    /** Output length in bytes of a digest given by its JCA name. */
    public static int getLengthofDigestAlg(String digestAlg) {
        DigestAlg alg = DigestAlg.fromName(digestAlg);
        if (alg != null) {
            return alg.getLength();
        }
        try {
            return MessageDigest.getInstance(digestAlg).getDigestLength();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Bilinmeyen özet algoritması: " + digestAlg, e);
        }
    }
}

package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service;

import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service.SignatureServiceBase;

/**
 * TCKK kart üzerindeki imza işlemleri için kullanılan servistir.
 */
public class TCKKSignatureService extends SignatureServiceBase {

    public TCKKSignatureService(IServiceContainer serviceContainer) throws TCKKAPIException {
        super(serviceContainer);
    }

    /**
     * Kimlik doğrulama sertifikası içerisindeki anahtar ile yapılmış RSAPSS
     * (SHA-256) imzasını doğrular.
     * @param signature İmzalı eleman.
     * @param rawData İmzalanmamış eleman.
     * @param kimlikDogrulamaCertificate Doğrulama anahtarını içeren sertifika.
     * @return İmzanın durumu.
     * @throws TCKKAPIException Hatalı giriş parametreleri ile çağırıldığında yada
     * iç süreçte bir hata olduğunda fırlatılır.
     */
    public static boolean verifyPSSSignature(byte[] signature, byte[] rawData, X509Certificate kimlikDogrulamaCertificate)
            throws TCKKAPIException {
        // Empty arrays are rejected in the same way as null ones.
        if (signature == null || signature.length == 0) {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,
                    "İmzalanmış veri parametresi null olmamalıdır.");
        }
        if (rawData == null || rawData.length == 0) {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,
                    "Ham veri parametresi null olmamalıdır.");
        }
        if (kimlikDogrulamaCertificate == null) {
            throw new TCKKAPIException(TCKKAPIError.NullValueException, "Sertifika parametresi null olmamalıdır.");
        }
        Security.addProvider(new BouncyCastleProvider());
        // The certificate key must be RSA; any other key type fails this cast with
        // ClassCastException.
        RSAPublicKey kdPublicKey = (RSAPublicKey) kimlikDogrulamaCertificate.getPublicKey();
        // The false flag marks these parameters as a public key, so the signer can only verify.
        RSAKeyParameters rsaPublicKey = new RSAKeyParameters(false, kdPublicKey.getModulus(),
                kdPublicKey.getPublicExponent());
        SHA256Digest sha256Digest = new SHA256Digest();
        // The salt length equals the digest size (32 bytes for SHA-256), and 0xBC is the standard
        // PSS trailer byte. A signature made with another salt length does not verify.
        PSSSigner pssSigner = new PSSSigner(new RSABlindedEngine(), sha256Digest, sha256Digest.getDigestSize(),
                (byte) 0xBC);
        pssSigner.init(false, rsaPublicKey);
        pssSigner.update(rawData, 0, rawData.length);
        // A mismatch is reported as false.
        return pssSigner.verifySignature(signature);
    }

    /**
     * Kimlik doğrulaması için kullanılır. İmza için gerekli
     * ham veriyi bu metot üretir ve dışarıya açar.
     *
     * @return İmza için gerekli ham veri.
     * @throws TCKKAPIException Hata durumunda fırlatılır.
     */
    public static byte[] getNonce() throws TCKKAPIException {
        // Each call returns 32 fresh bytes from SecureRandom's seed generator, which may block
        // until enough entropy is available.
        Security.addProvider(new BouncyCastleProvider());
        return new SecureRandom().generateSeed(32);
    }

}

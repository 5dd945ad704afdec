/*
 * Certificate-level outcome holding the inherited verified flag, message and log message, with
 * shared VALID and INVALID instances carrying fixed Turkish success and failure texts, and a
 * toString that prints all three fields.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

public class CertificateVerificationResult extends VerificationResult {
    /**
     * CadesSignatureVerifier assigns these shared instances to its results rather than creating
     * new ones.
     */
    public final static CertificateVerificationResult VALID = new CertificateVerificationResult(true, "Sertifika doğrulama işlemi başarılı.");

    public final static CertificateVerificationResult INVALID = new CertificateVerificationResult(false, "Sertifika doğrulama sonucu başarısız.");

    public CertificateVerificationResult(boolean verified) {
        super(verified);
    }

    public CertificateVerificationResult(boolean verified, String message) {
        super(verified, message);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CertificateVerificationResult{");
        sb.append("verified=").append(verified);
        sb.append(", message='").append(message).append('\'');
        sb.append(", logMessage='").append(logMessage).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

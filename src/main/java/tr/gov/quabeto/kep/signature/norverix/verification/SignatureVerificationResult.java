/*
 * Holds the outcome of one signature check: the verified flag, message and logMessage inherited
 * from VerificationResult, plus a certificate result. The verifiers take only the message text
 * from VALID or INVALID, put it in new instances and then set the log message there, so they leave
 * the shared constants unchanged.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

/**
 * Bu sınıf, imzanın sonucuyla ilgili bilgileri tutar.
 */
public class SignatureVerificationResult extends VerificationResult {

    /**
     * Built with the no-argument constructor, so its verified flag and message are whatever
     * VerificationResult sets by default.
     */
    public static final SignatureVerificationResult DEFAULT = new SignatureVerificationResult();
    public static final SignatureVerificationResult VALID = new SignatureVerificationResult(true, "Imza doğrulama işlemi başarılı.");
    public static final SignatureVerificationResult INVALID = new SignatureVerificationResult(false, "Imza doğrulama sonucu başarısız.");

    /**
     * İmza sertifikasıyla ilgili sonuç.
     */
    private CertificateVerificationResult certVerificationResult = CertificateVerificationResult.VALID;

    public SignatureVerificationResult() {
    }

    public SignatureVerificationResult(boolean verified) {
        super(verified);
    }

    public SignatureVerificationResult(boolean verified, String message) {
        super(verified, message);
    }

    public CertificateVerificationResult getCertVerificationResult() {
        return certVerificationResult;
    }

    /**
     * Until this is called the field holds CertificateVerificationResult.VALID.
     * PadesSignatureVerifier and XadesSignatureVerifier never call it, so their results carry that
     * default.
     */
    public void setCertVerificationResult(CertificateVerificationResult certVerificationResult) {
        this.certVerificationResult = certVerificationResult;
    }

    @Override
    public String toString() {
        // Lists the certificate result first, then the inherited fields. A null message or
        // logMessage prints as the text null inside the quotes.
        final StringBuilder sb = new StringBuilder("SignatureVerificationResult{");
        sb.append("certificateVerificationResult=").append(certVerificationResult);
        sb.append(", verified=").append(verified);
        sb.append(", message='").append(message).append('\'');
        sb.append(", logMessage='").append(logMessage).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

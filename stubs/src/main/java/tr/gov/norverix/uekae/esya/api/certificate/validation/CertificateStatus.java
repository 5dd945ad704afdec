// Replaces CertificateStatus of the e-signature API's certificate validation: the outcome of
// validating one certificate.
package tr.gov.norverix.uekae.esya.api.certificate.validation;

/**
 * Outcome of a certificate validation, with a Turkish description for the user.
 */
public enum CertificateStatus {
    VALID("Sertifika geçerli."),
    CERTIFICATE_SELF_CHECK_FAILURE("Sertifikanın kendi kontrolleri başarısız."),
    NO_TRUSTED_CERT_FOUND("Sertifikadan güvenilir bir kök sertifikaya zincir kurulamadı."),
    PATH_VALIDATION_FAILURE("Sertifika zinciri doğrulanamadı."),
    REVOCATION_CHECK_FAILURE("Sertifika iptal edilmiş ya da iptal durumu belirlenemedi.");

    private final String mDescription;

    CertificateStatus(String aDescription) {
        mDescription = aDescription;
    }

    public String getDescription() {
        return mDescription;
    }
}

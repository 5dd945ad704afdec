/*
 * A mutable result bean: constructors set only the verified flag and message, leaving verified
 * false and the other fields null when omitted, and the fields are protected so subclasses can
 * fill them directly.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

/**
 * Bu sınıf, doğrulama sonucunun ortak bilgilerini tutar: doğrulandı mı, kullanıcıya mesaj,
 * ayrıntılı log mesajı ve ilgili sertifika.
 */
public class VerificationResult {
    protected boolean verified;
    protected String message;
    protected String logMessage;
    protected ECertificate certificate;

    public VerificationResult() {
    }

    public VerificationResult(boolean verified) {
        this.verified = verified;
    }

    public VerificationResult(boolean verified, String message) {
        this.verified = verified;
        this.message = message;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public void setCertificate(ECertificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        // The certificate is left out, so the text shows only the flag and both messages, each of
        // which may be null.
        return "VerificationResult{verified=" + verified + ", message='" + message + "', logMessage='" + logMessage + "'}";
    }
}

// Replaces the e-signature API's SignatureException (format-neutral signature API): a signature cannot be read,
// made, upgraded, validated or written.
package tr.gov.norverix.uekae.esya.api.signature;

public class SignatureException extends Exception {

    public SignatureException(String aMessage) {
        super(aMessage);
    }

    public SignatureException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}

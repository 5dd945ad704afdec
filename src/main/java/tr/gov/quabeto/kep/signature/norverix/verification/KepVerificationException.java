/*
 * Checked exception that wraps verification failures and keeps its own copy of the cause, which
 * getCause returns.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

public class KepVerificationException extends Exception {
    /**
     * Set only by the constructors that take a cause; the message-only and no-argument
     * constructors leave it null.
     */
    private Throwable cause;

    public KepVerificationException() {
    }

    public KepVerificationException(String message) {
        super(message);
    }

    public KepVerificationException(String message, Throwable cause) {
        super(message, cause);
        this.cause = cause;
    }

    public KepVerificationException(Throwable cause) {
        super(cause);
        this.cause = cause;
    }

    protected KepVerificationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.cause = cause;
    }


    /**
     * Returns this class's field rather than the cause Throwable tracks, so a cause attached later
     * through initCause is not reported here.
     */
    @Override
    public Throwable getCause() {
        return cause;
    }
}

/*
 * Checked exception with the standard Exception constructor forms and no extra state; only the
 * protected form can turn off suppression or the writable stack trace.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

public class DeattachSignedDataException extends Exception {


    /**
     * Leaves both message and cause null.
     */
    public DeattachSignedDataException() {
    }

    public DeattachSignedDataException(String message) {
        super(message);
    }

    public DeattachSignedDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeattachSignedDataException(Throwable cause) {
        super(cause);
    }

    protected DeattachSignedDataException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

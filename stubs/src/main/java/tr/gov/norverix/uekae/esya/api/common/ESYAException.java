// Replaces the e-signature API's root checked exception (api.common.ESYAException).
package tr.gov.norverix.uekae.esya.api.common;

public class ESYAException extends Exception {

    public ESYAException(String message) {
        super(message);
    }

    public ESYAException(Throwable cause) {
        super(cause);
    }

    public ESYAException(String message, Throwable cause) {
        super(message, cause);
    }
}

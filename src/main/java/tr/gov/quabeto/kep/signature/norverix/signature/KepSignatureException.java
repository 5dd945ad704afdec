/*
 * Checked exception for the signing code; it keeps the cause in its own field and returns it from
 * getCause, so the no-argument and message-only constructors make getCause return null.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

public class KepSignatureException extends Exception {

	private Throwable cause;

	public KepSignatureException() {

	}

	public KepSignatureException(final String message) {
		super(message);
	}

	public KepSignatureException(final String message,
		final Throwable cause) {
		super(message, cause);
		this.cause = cause;
	}

	public KepSignatureException(final Throwable cause) {
		super(cause);
		this.cause = cause;
	}

	protected KepSignatureException(final String message,
		final Throwable cause,
		final boolean enableSuppression,
		final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return this.cause;
	}
}

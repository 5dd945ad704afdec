/*
 * Wraps an API failure as a checked exception that stores the numeric code of the given
 * TCKKAPIError, not the enum itself, plus an optional inner code.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception;

public class TCKKAPIException extends Exception {
	private static final long serialVersionUID = -7314795723029601761L;
	private int errorCode ;	
	/**
	 * Stays 0 unless the constructor taking a long sets it.
	 */
	private long innerErrorCode;

	/**
	 * The error must be non-null, since its code is read at once.
	 */
	public TCKKAPIException(TCKKAPIError error) {
		this.errorCode = error.getErrorCode() ;
	}
	
	public TCKKAPIException(TCKKAPIError error, String message) {
		super(message);
		this.errorCode = error.getErrorCode() ;
	}

	public TCKKAPIException(TCKKAPIError error, long innerErrorCode, String message) {
		super(message);
		this.errorCode = error.getErrorCode() ;
		this.innerErrorCode = innerErrorCode;
	}
	
	public TCKKAPIException(TCKKAPIError error, Throwable t) {
		super(t);
		this.errorCode = error.getErrorCode() ;
	}
	
	public TCKKAPIException(TCKKAPIError error, String message, Throwable t) {
		super(message, t);
		this.errorCode = error.getErrorCode() ;
	}
	
	public long getInnerErrorCode() {
		return innerErrorCode;
	}
	
	public int getErrorCode() {
		return errorCode ;
	}
}

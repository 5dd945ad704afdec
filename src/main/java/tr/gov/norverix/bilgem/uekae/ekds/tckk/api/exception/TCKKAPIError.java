package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception;

/**
 * Error categories of the API, each with a numeric error code.
 */
public enum TCKKAPIError {
	// PC/SC device errors
	CardTerminalNotFound(1000),
	InvalidCardSlotId(1001),
	UnresponsiveCardException(1002),
	CardException(1003),
	CardNotPresent(1004),
	CardFileAccessConditionException(1005),
	CardFileReadException(1006),
	CardFileUpdateException(1007),
	
	// TCKK specific errors
	InvalidAuthenticationCertificate(2000),
	CertificateException(2001),
	InvalidSignatureCertificate(2002),
	CVCVerificationException(2003),
	
	// Vendor specific errors.
	AkisException(3000),
	UnrecognizedCardException(3001),
	UnsupportedVersionException(3002),
	
	// Errors caused by ASN.1 encodings
	Asn1Exception(4000),
	TCKKDataModelException(4001),
	
	// Any other card reader exception not covered above
	CardAccessDeviceException(5000),
	
	// Secure Communication exceptions
	SecureCommunicationRequiredException(5001),
	SecureCommunicationException(5002),

	// Misc codes
	GeneralException(9000),
	UnsupportedOperationException(9001),
	IOException(9002),
	CryptoAPIException(9003),
	NullValueException(9004),
	CryptoException(9005),
	SignatureVerificationException(9006),
	IllegalStateException(9007),
	IllegalArgumentException(9008),
	UnsupportedEncodingException(9009),
	NoSuchAlgorithmException(9010),
	UnImplementedMethodException(9011),
	SignatureException(9012),
	DataIntegrityException(9013),
	RemoteAuthenticationException(9014),
	UnknownErrorException(9015),
	DeviceInternalErrorException(9016),
	TLVPacketException(9017)
	;
	
	/**
	 * Codes must stay unique, because getError returns the first constant whose code matches. The
	 * thousands digit groups them: 1xxx device, 2xxx TCKK, 3xxx vendor, 4xxx ASN.1, 5xxx reader
	 * and secure channel, 9xxx misc.
	 */
	private int errorCode ;
	
	TCKKAPIError(int errorCode) {
		this.errorCode = errorCode ;
	}
	
	public int getErrorCode() {
		return errorCode ;
	}
	
    /**
     * Linear scan over values(). An unknown code such as 1008 returns null. The method is not
     * static, so any constant can serve as the receiver.
     */
    public TCKKAPIError getError(int errorcode) {
        TCKKAPIError[] errors = TCKKAPIError.values() ;
        for(TCKKAPIError tckkOperationalError : errors) {
            if (tckkOperationalError.getErrorCode() == errorcode) {
                return tckkOperationalError ;
                }
        }
        return null ;
    }		
}

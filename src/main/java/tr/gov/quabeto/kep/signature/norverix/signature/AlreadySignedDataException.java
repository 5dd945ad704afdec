/*
 * Checked exception that carries an ESignatureType along with the usual message and cause. Each
 * constructor passes its standard Exception arguments to the superclass and stores the given type,
 * which getSignatureType returns. ExternalSignatureImpl catches it and rethrows it inside a
 * GeneralSecurityException.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;

public class AlreadySignedDataException extends Exception {

    /**
     * Every constructor overwrites this initial TYPE_BES, so passing null leaves null rather than
     * TYPE_BES.
     */
    private ESignatureType signatureType = ESignatureType.TYPE_BES;

    public AlreadySignedDataException(ESignatureType signatureType) {
        this.signatureType = signatureType;
    }

    public AlreadySignedDataException(String message, ESignatureType signatureType) {
        super(message);
        this.signatureType = signatureType;
    }

    public AlreadySignedDataException(String message, Throwable cause, ESignatureType signatureType) {
        super(message, cause);
        this.signatureType = signatureType;
    }

    public AlreadySignedDataException(Throwable cause, ESignatureType signatureType) {
        super(cause);
        this.signatureType = signatureType;
    }

    /**
     * Protected so subclasses can turn off suppression or the writable stack trace.
     */
    protected AlreadySignedDataException(String message, Throwable cause,
                                         boolean enableSuppression,
                                         boolean writableStackTrace, ESignatureType signatureType) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.signatureType = signatureType;
    }

    public ESignatureType getSignatureType() {
        return signatureType;
    }
}

// Replaces the e-signature API's NotSignedDataException: the bytes are not a CMS SignedData.
package tr.gov.norverix.uekae.esya.api.cmssignature;

public class NotSignedDataException extends CMSSignatureException {

    public NotSignedDataException(String aMessage) {
        super(aMessage);
    }

    public NotSignedDataException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}

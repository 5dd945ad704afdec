// Replaces the e-signature API's CMSSignatureException: the checked error of the CMS signature part.
package tr.gov.norverix.uekae.esya.api.cmssignature;

public class CMSSignatureException extends Exception {

    public CMSSignatureException(String aMessage) {
        super(aMessage);
    }

    public CMSSignatureException(Throwable aCause) {
        super(aCause);
    }

    public CMSSignatureException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}

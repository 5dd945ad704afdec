// Replaces XMLSignatureException of the e-signature API's XML signature part.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

public class XMLSignatureException extends Exception {

    public XMLSignatureException(String aMessage) {
        super(aMessage);
    }

    public XMLSignatureException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}

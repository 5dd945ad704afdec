// Replaces XMLSignatureException of the e-signature API's XML signature part: a signature that cannot be built,
// read or upgraded (the XML, the XML Digital Signature API, the time stamp or the validation failed).
package tr.gov.norverix.uekae.esya.api.xmlsignature;

public class XMLSignatureException extends Exception {

    public XMLSignatureException(String aMessage) {
        super(aMessage);
    }

    public XMLSignatureException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}

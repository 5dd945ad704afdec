// Replaces the e-signature API's NullParameterException: a parameter the signing or an attribute needs is missing.
package tr.gov.norverix.uekae.esya.api.cmssignature;

public class NullParameterException extends CMSSignatureException {

    public NullParameterException(String aParameter) {
        super("Gerekli parametre verilmemiş: " + aParameter);
    }
}

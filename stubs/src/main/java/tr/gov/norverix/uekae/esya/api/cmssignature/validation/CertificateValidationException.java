// Replaces the e-signature API's CertificateValidationException: the signer certificate was not valid before signing.
package tr.gov.norverix.uekae.esya.api.cmssignature.validation;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public class CertificateValidationException extends CMSSignatureException {

    public CertificateValidationException(String aMessage) {
        super(aMessage);
    }
}

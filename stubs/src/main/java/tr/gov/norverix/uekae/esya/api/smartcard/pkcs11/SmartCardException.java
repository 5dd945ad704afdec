// Replaces the e-signature API's smart-card exception (api.smartcard.pkcs11.SmartCardException): a failed
// PKCS#11 call (its CKR_ code in the cause) or a refused card operation.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class SmartCardException extends ESYAException {

    public SmartCardException(String aMessage) {
        super(aMessage);
    }

    public SmartCardException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }

    public SmartCardException(Throwable aCause) {
        super(aCause);
    }
}

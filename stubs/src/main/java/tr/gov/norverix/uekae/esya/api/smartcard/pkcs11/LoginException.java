// Replaces the e-signature API's login exception (api.smartcard.pkcs11.LoginException): the card refused the
// PIN (wrong, locked or of a wrong length).
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class LoginException extends ESYAException {

    public LoginException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}

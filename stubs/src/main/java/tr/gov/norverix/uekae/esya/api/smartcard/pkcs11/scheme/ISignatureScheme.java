// Replaces the e-signature API's signature scheme interface (api.smartcard.pkcs11.scheme.ISignatureScheme): turns
// a message into the input of C_Sign for the mechanism it chooses (implemented by the project's ECDSA_SS and
// Iso9796_2_SC1, which use the PKCS#11 constants unqualified).
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public interface ISignatureScheme extends PKCS11Constants {

    void init(boolean aIsSigning);

    byte[] getSignatureInput(byte[] aMessage) throws SmartCardException, PKCS11Exception;

    CK_MECHANISM getMechanism() throws SmartCardException;
}

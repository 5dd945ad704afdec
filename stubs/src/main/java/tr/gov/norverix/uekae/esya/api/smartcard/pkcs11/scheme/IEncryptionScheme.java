// Replaces the e-signature API's encryption scheme interface (api.smartcard.pkcs11.scheme.IEncryptionScheme):
// the padding and the mechanism of an encryption or decryption on the card.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import sun.security.pkcs11.wrapper.CK_MECHANISM;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public interface IEncryptionScheme {

    void init(boolean aEncryption);

    /** The input of the card operation for aData. */
    byte[] getResult(byte[] aData) throws SmartCardException;

    CK_MECHANISM getMechanism() throws SmartCardException;

    /** The result for the output of the card operation. */
    byte[] finalize(byte[] aData);
}

// Replaces the e-signature API's PKCS#1 v1.5 encryption scheme (api.smartcard.pkcs11.scheme.RSAPKCS_ES): the card
// pads itself (CKM_RSA_PKCS), so data passes through unchanged.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.PKCS11Constants;

public class RSAPKCS_ES implements IEncryptionScheme {

    @Override
    public void init(boolean aEncryption) {
        // the same either way
    }

    @Override
    public byte[] getResult(byte[] aData) {
        return aData;
    }

    @Override
    public CK_MECHANISM getMechanism() {
        return new CK_MECHANISM(PKCS11Constants.CKM_RSA_PKCS);
    }

    @Override
    public byte[] finalize(byte[] aData) {
        return aData;
    }
}

// Replaces the e-signature API's token interface (api.smartcard.pkcs11.ISmartCard).
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import sun.security.pkcs11.wrapper.PKCS11Exception;

public interface ISmartCard {

    long[] getMechanismList(long aSlotId) throws PKCS11Exception;
}

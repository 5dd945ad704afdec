// Replaces the e-signature API's token helpers (api.smartcard.pkcs11.SmartOp).
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.IOException;

import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class SmartOp {

    private SmartOp() {
    }

    public static boolean _in(long aMechanism, long[] aMechanisms) {
        for (long mechanism : aMechanisms) {
            if (mechanism == aMechanism) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first slot of the type's driver that holds an initialized token.
     */
    public static long findSlotNumber(CardType aCardType) throws PKCS11Exception, IOException, SmartCardException {
        SmartCard smartCard = new SmartCard(aCardType);
        for (long slot : smartCard.getTokenPresentSlotList()) {
            if ((smartCard.getTokenInfo(slot).flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0) {
                return slot;
            }
        }
        throw new SmartCardException("Takılı " + aCardType.getName() + " kart bulunamadı");
    }
}

// Replaces the e-signature API's token access (api.smartcard.pkcs11.SmartCard): the card type's PKCS#11 driver,
// loaded once per file name through the JDK's sun.security.pkcs11.wrapper.PKCS11, and its slots, tokens,
// sessions and objects.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_SESSION_INFO;
import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class SmartCard implements ISmartCard {

    private final PKCS11 mPKCS11;

    public SmartCard(CardType aCardType) throws PKCS11Exception, IOException {
        if (aCardType.getLibName() == null) {
            throw new IOException("No PKCS#11 driver for card type " + aCardType.getName());
        }
        mPKCS11 = PKCS11.getInstance(aCardType.getLibName(), "C_GetFunctionList", null, false);
    }

    public PKCS11 getPKCS11() {
        return mPKCS11;
    }

    public long[] getSlotList() throws PKCS11Exception {
        return mPKCS11.C_GetSlotList(false);
    }

    public long[] getTokenPresentSlotList() throws PKCS11Exception {
        return mPKCS11.C_GetSlotList(true);
    }

    public CK_SLOT_INFO getSlotInfo(long aSlot) throws PKCS11Exception {
        return mPKCS11.C_GetSlotInfo(aSlot);
    }

    public CK_TOKEN_INFO getTokenInfo(long aSlot) throws PKCS11Exception {
        return mPKCS11.C_GetTokenInfo(aSlot);
    }

    public CK_SESSION_INFO getSessionInfo(long aSession) throws PKCS11Exception {
        return mPKCS11.C_GetSessionInfo(aSession);
    }

    @Override
    public long[] getMechanismList(long aSlot) throws PKCS11Exception {
        return mPKCS11.C_GetMechanismList(aSlot);
    }

    /**
     * Handles of the objects the session can see that match the template.
     */
    public long[] findObjects(long aSession, CK_ATTRIBUTE... aTemplate) throws PKCS11Exception {
        List<Long> found = new ArrayList<>();
        mPKCS11.C_FindObjectsInit(aSession, aTemplate);
        try {
            for (long[] part = mPKCS11.C_FindObjects(aSession, 16); part.length > 0; part = mPKCS11.C_FindObjects(aSession, 16)) {
                for (long handle : part) {
                    found.add(handle);
                }
            }
        } finally {
            mPKCS11.C_FindObjectsFinal(aSession);
        }
        return found.stream().mapToLong(Long::longValue).toArray();
    }

    public byte[] getAttributeBytes(long aSession, long aObject, long aType) throws PKCS11Exception {
        CK_ATTRIBUTE[] attribute = {new CK_ATTRIBUTE(aType)};
        mPKCS11.C_GetAttributeValue(aSession, aObject, attribute);
        return attribute[0].getByteArray();
    }
}

// Replaces the e-signature API's PKCS#11 constant helpers (api.smartcard.util.ConstantsUtil): digest names to
// CKM_SHA* mechanisms and those to CKG_MGF1_SHA* mask generation functions.
package tr.gov.norverix.uekae.esya.api.smartcard.util;

import sun.security.pkcs11.wrapper.PKCS11Constants;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class ConstantsUtil {

    private static final String[] NAMES = {"SHA1", "SHA224", "SHA256", "SHA384", "SHA512"};

    private static final long[][] MECHANISM_MGF = {
        {PKCS11Constants.CKM_SHA_1, PKCS11Constants.CKG_MGF1_SHA1},
        {PKCS11Constants.CKM_SHA224, PKCS11Constants.CKG_MGF1_SHA224},
        {PKCS11Constants.CKM_SHA256, PKCS11Constants.CKG_MGF1_SHA256},
        {PKCS11Constants.CKM_SHA384, PKCS11Constants.CKG_MGF1_SHA384},
        {PKCS11Constants.CKM_SHA512, PKCS11Constants.CKG_MGF1_SHA512}};

    private ConstantsUtil() {
    }

    /**
     * CKM_SHA_1 .. CKM_SHA512 for "SHA-1" .. "SHA-512" (or "SHA1" .. "SHA512").
     */
    public static long convertHashAlgToPKCS11Constant(String aHashAlg) throws ESYAException {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(aHashAlg.replace("-", ""))) {
                return MECHANISM_MGF[i][0];
            }
        }
        throw new ESYAException("Bilinmeyen özet algoritması: " + aHashAlg);
    }

    public static long getMGFAlgorithm(long aHashMechanism) throws ESYAException {
        for (long[] pair : MECHANISM_MGF) {
            if (pair[0] == aHashMechanism) {
                return pair[1];
            }
        }
        throw new ESYAException("Özet mekanizmasının MGF1 karşılığı yok: " + aHashMechanism);
    }
}

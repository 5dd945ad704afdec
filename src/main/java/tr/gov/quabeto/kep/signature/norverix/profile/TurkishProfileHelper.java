/*
 * Maps the profile codes "P1" to "P4" to the matching TurkishESigProfile constants P1_1 to P4_1;
 * any other code yields null.
 */
package tr.gov.quabeto.kep.signature.norverix.profile;

import tr.gov.norverix.uekae.esya.api.asn.profile.TurkishESigProfile;

/**
 * Helper to convert parameter values to enumerators
 */
public final class TurkishProfileHelper {
    private TurkishProfileHelper() {
    }

    public static TurkishESigProfile getTurkishESigProfile(String profile) {
        // Matching is case-sensitive, and a null profile throws NullPointerException in the
        // switch.
        switch (profile) {
            case "P1":
                return TurkishESigProfile.P1_1;
            case "P2":
                return TurkishESigProfile.P2_1;
            case "P3":
                return TurkishESigProfile.P3_1;
            case "P4":
                return TurkishESigProfile.P4_1;
        }
        // Callers must handle null for unrecognised codes.
        return null;
    }


}

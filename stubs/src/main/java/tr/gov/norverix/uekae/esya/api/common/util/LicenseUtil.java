// Replaces the e-signature API's licence holder (api.common.util.LicenseUtil). The licence check stays in force:
// every licence is refused, and nothing in the product sets one (tests place one by reflection in "license").
package tr.gov.norverix.uekae.esya.api.common.util;

import java.io.IOException;
import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public final class LicenseUtil {

    /** The licence in force; null means none. */
    private static Object license;

    private LicenseUtil() {
    }

    public static Object getLicense() {
        return license;
    }

    /** Refuses the licence: no licence is valid for this replacement. */
    public static void setLicenseXml(InputStream in, String password) throws ESYAException {
        try {
            in.close();
        } catch (IOException e) {
            // the stream is not read
        }
        throw new ESYAException("Lisans geçersiz: bu kurulumda hiçbir lisans kabul edilmez.");
    }
}

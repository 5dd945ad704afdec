/*
 * Holds the version string as one constant; the class cannot be instantiated.
 */
package tr.gov.quabeto.kep.digitalsignature.utilities;

public final class VersionUtils {

    public static final String VERSION = "v1.2.6";

    private VersionUtils() {

    }
}

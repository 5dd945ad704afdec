package tr.gov.quabeto.kep.signature.norverix.config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.quabeto.kep.digitalsignature.config.NorverixApiConfigImpl;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;

/**
 * Test fixture for the e-signature set-up. AbstractNorverixConfig keeps its policies in static fields for the
 * whole JVM: call {@link #resetPolicies()} before a test that needs its own policy files read. The tests' JVM has
 * HOME under target/ (Surefire), so the shipped policies' %HOME% stores are target/test-home/ImzagerMIM/...
 */
public final class NorverixTestConfig {

    private NorverixTestConfig() {
    }

    /** Forgets the policies AbstractNorverixConfig read, so that the next instance reads its own files. */
    public static void resetPolicies() throws ReflectiveOperationException {
        for (String name : new String[] {"policy", "maliMuhurPolicy"}) {
            Field field = AbstractNorverixConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Takes away the licence TestLicence installed: the set-up is in front of the licence check again. */
    public static void removeLicence() throws ReflectiveOperationException {
        Field field = LicenseUtil.class.getDeclaredField("license");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The client's settings, but reading every file from dir and leaving the JVM's locale alone. */
    public static KepNorverixApiConfig config(Path dir) {
        return new NorverixApiConfigImpl() {
            @Override
            public String basedir() {
                return dir.toString() + File.separator;
            }

            @Override
            public boolean updateLanguage() {
                return false;
            }
        };
    }
}

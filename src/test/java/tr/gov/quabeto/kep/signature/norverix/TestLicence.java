package tr.gov.quabeto.kep.signature.norverix;

import java.lang.reflect.Field;

import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;

/**
 * Test fixture: puts a licence object into LicenseUtil's private static field, so that a test can begin behind
 * the licence check (which refuses every licence file).
 */
public final class TestLicence {

    private TestLicence() {
    }

    public static void install() {
        try {
            Field field = LicenseUtil.class.getDeclaredField("license");
            field.setAccessible(true);
            field.set(null, "test licence");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

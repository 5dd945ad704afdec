// Replaces the e-signature API's Base64 helper (api.common.util.Base64), on the JDK's MIME decoder.
package tr.gov.norverix.uekae.esya.api.common.util;

public final class Base64 {

    private Base64() {
    }

    /** Decodes Base64 text; line breaks are allowed. */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}

// Replaces the e-signature API's path helper (api.common.util.PathUtil): expands %NAME% environment references.
package tr.gov.norverix.uekae.esya.api.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PathUtil {

    private static final Pattern VARIABLE = Pattern.compile("%([^%]+)%");

    private PathUtil() {
    }

    /** Replaces each %NAME% by the environment variable NAME (or system property NAME); unknown names stay. */
    public static String getRawPath(String path) {
        Matcher m = VARIABLE.matcher(path);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = System.getenv(m.group(1));
            if (value == null) {
                value = System.getProperty(m.group(1), m.group());
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }
}

/*
 * Rewrites a %HOME% placeholder in path strings to %USERPROFILE% on Windows and leaves the text
 * unchanged on other systems; the raw variant then passes the result to PathUtil.getRawPath.
 */
package tr.gov.quabeto.kep.signature.norverix.tools;

import org.apache.commons.lang3.SystemUtils;

import tr.gov.norverix.uekae.esya.api.common.util.PathUtil;

public final class FilePathUtils {

    private FilePathUtils() {}

    public static String getFilePath(String filepath) {
        // Null or empty input is returned unchanged, so null comes back as null.
        if(filepath == null  || filepath.length() == 0) {
            return filepath;
        }
        if (SystemUtils.IS_OS_WINDOWS) {
            return filepath.replace("%HOME%", "%USERPROFILE%");
        }
        return filepath;
    }

    public static String getRawFilePath(String filepath) {
        if(filepath == null  || filepath.length() == 0) {
            return filepath;
        }
        String retVal = filepath;
        if (SystemUtils.IS_OS_WINDOWS) {
            // On Windows, "%HOME%\\x" becomes "%USERPROFILE%\\x" before it is passed to
            // PathUtil.getRawPath.
            retVal = filepath.replace("%HOME%", "%USERPROFILE%");
        }
        return PathUtil.getRawPath(retVal);
    }
}

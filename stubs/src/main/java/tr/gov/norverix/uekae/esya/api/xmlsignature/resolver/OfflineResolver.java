// Replaces OfflineResolver of the e-signature API's XML signature part: fixed URIs served from
// local files.
package tr.gov.norverix.uekae.esya.api.xmlsignature.resolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps URIs (e.g. signature policy URNs) to local files and their MIME types.
 */
public class OfflineResolver {
    private final Map<String, String[]> mEntries = new HashMap<>();

    public void register(String aURI, String aFilePath, String aMimeType) {
        mEntries.put(aURI, new String[] {aFilePath, aMimeType});
    }

    /** The local file of aURI, or null. */
    public String getFilePath(String aURI) {
        String[] entry = mEntries.get(aURI);
        return entry == null ? null : entry[0];
    }

    /** The MIME type of aURI, or null. */
    public String getMimeType(String aURI) {
        String[] entry = mEntries.get(aURI);
        return entry == null ? null : entry[1];
    }
}

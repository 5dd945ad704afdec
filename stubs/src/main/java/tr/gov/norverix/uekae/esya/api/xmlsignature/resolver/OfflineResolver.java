// Replaces OfflineResolver of the e-signature API's XML signature part: fixed URIs (such as signature policy
// URNs) served from local files or class path resources.
package tr.gov.norverix.uekae.esya.api.xmlsignature.resolver;

import java.util.HashMap;
import java.util.Map;

public class OfflineResolver {
    private final Map<String, String[]> mEntries = new HashMap<>();

    /** aFilePath: a file, a URL or "classpath:" followed by a resource name. */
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

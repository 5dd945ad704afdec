// Replaces the e-signature API's Signable: data signed by a signature but kept outside it (detached content).
package tr.gov.norverix.uekae.esya.api.signature;

import java.io.IOException;
import java.io.InputStream;

public interface Signable {

    /** The content from its start; each call opens a new stream. */
    InputStream getContent() throws IOException;
}

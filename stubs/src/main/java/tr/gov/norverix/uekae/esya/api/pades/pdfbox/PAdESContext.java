// Replaces PAdESContext of the e-signature API's PAdES part. Only the base URI and the
// configuration so far.
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.net.URI;

import tr.gov.norverix.uekae.esya.api.signature.Context;

/**
 * The PAdES context: the base URI of relative references and the configuration.
 */
public class PAdESContext extends Context {
    private final URI mBaseURI;

    public PAdESContext(URI aBaseURI) {
        mBaseURI = aBaseURI;
    }

    public URI getBaseURI() {
        return mBaseURI;
    }
}

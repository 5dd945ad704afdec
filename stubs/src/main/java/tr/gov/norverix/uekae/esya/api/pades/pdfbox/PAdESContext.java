// Replaces the e-signature API's pades.pdfbox.PAdESContext: the PAdES settings (base URI, configuration, whether a
// new signature carries a signature time stamp).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.net.URI;

import tr.gov.norverix.uekae.esya.api.signature.Context;

public class PAdESContext extends Context {

    private Boolean mSignWithTimestamp;

    public PAdESContext(URI aBaseURI) {
    }

    public void setSignWithTimestamp(boolean aFlag) {
        mSignWithTimestamp = aFlag;
    }

    /** The value set here, else the configuration's, else false. */
    public boolean isSignWithTimestamp() {
        if (mSignWithTimestamp != null) {
            return mSignWithTimestamp;
        }
        return getConfig() != null && getConfig().isSignWithTimestamp();
    }
}

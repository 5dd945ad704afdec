// Replaces the e-signature API's signature.Context: what a signature container needs besides the document (the
// configuration with time-stamp settings and validation policies, and detached content).
package tr.gov.norverix.uekae.esya.api.signature;

import tr.gov.norverix.uekae.esya.api.signature.config.Config;

public class Context {

    private Config mConfig;
    private Signable mData;

    public Config getConfig() {
        return mConfig;
    }

    public void setConfig(Config aConfig) {
        mConfig = aConfig;
    }

    /** The detached content a signature covers. */
    public Signable getData() {
        return mData;
    }

    public void setData(Signable aExternalContent) {
        mData = aExternalContent;
    }
}

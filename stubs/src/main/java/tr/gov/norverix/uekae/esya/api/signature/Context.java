// Replaces Context of the e-signature API's signature package: what a signature container needs
// besides the document. Only the configuration so far.
package tr.gov.norverix.uekae.esya.api.signature;

import tr.gov.norverix.uekae.esya.api.signature.config.Config;

/**
 * The configuration handed to signature containers.
 */
public class Context {
    private Config mConfig;

    public Config getConfig() {
        return mConfig;
    }

    public void setConfig(Config aConfig) {
        mConfig = aConfig;
    }
}

// Replaces Context of the e-signature API's XML signature part. Only the base directory, the
// configuration and the resolvers so far.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.xmlsignature.config.Config;
import tr.gov.norverix.uekae.esya.api.xmlsignature.resolver.OfflineResolver;

/**
 * The XML signature context: base directory of relative references, configuration and the
 * resolvers consulted before the network.
 */
public class Context {
    private final String mBaseDir;
    private Config mConfig;
    private final List<OfflineResolver> mExternalResolvers = new ArrayList<>();

    public Context(String aBaseDir) {
        mBaseDir = aBaseDir;
    }

    public String getBaseDir() {
        return mBaseDir;
    }

    public Config getConfig() {
        return mConfig;
    }

    public void setConfig(Config aConfig) {
        mConfig = aConfig;
    }

    public void addExternalResolver(OfflineResolver aResolver) {
        mExternalResolvers.add(aResolver);
    }

    public List<OfflineResolver> getExternalResolvers() {
        return mExternalResolvers;
    }
}

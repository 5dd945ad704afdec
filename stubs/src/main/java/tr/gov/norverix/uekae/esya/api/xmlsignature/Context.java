// Replaces Context of the e-signature API's XML signature part: the base directory of relative references, the
// configuration, the offline resolvers and the DOM document in which a signature is made.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import tr.gov.norverix.uekae.esya.api.xmlsignature.config.Config;
import tr.gov.norverix.uekae.esya.api.xmlsignature.resolver.OfflineResolver;

public class Context {
    private final String mBaseDir;
    private Config mConfig;
    private Document mDocument;
    private final List<OfflineResolver> mExternalResolvers = new ArrayList<>();

    /** aBaseDir: a directory, a URL prefix or "classpath:"; relative references are read below it. */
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

    /** Resolvers consulted, in order, before a URI is read from the base directory or the network. */
    public void addExternalResolver(OfflineResolver aResolver) {
        mExternalResolvers.add(aResolver);
    }

    public List<OfflineResolver> getExternalResolvers() {
        return mExternalResolvers;
    }

    /** The document a new XMLSignature is created in (an enveloped signature goes inside it). */
    public void setDocument(Document aDocument) {
        mDocument = aDocument;
    }

    public Document getDocument() {
        return mDocument;
    }
}

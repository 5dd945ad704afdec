// Replaces Document of the e-signature API's XML signature part: the bytes of a document with its URI and MIME type.
package tr.gov.norverix.uekae.esya.api.xmlsignature.document;

import java.io.InputStream;

public abstract class Document {
    private final String mURI;
    private final String mMIMEType;

    protected Document(String aURI, String aMIMEType) {
        mURI = aURI;
        mMIMEType = aMIMEType;
    }

    /** The content; a streaming document can be read once. */
    public abstract InputStream getStream();

    public String getURI() {
        return mURI;
    }
}

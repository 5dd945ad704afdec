// Replaces StreamingDocument of the e-signature API's XML signature part: a document read once from a stream.
package tr.gov.norverix.uekae.esya.api.xmlsignature.document;

import java.io.InputStream;

public class StreamingDocument extends Document {
    private final InputStream mStream;

    /** aEncoding is not used: an XML parser reads the encoding from the document itself. */
    public StreamingDocument(InputStream aStream, String aURI, String aMIMEType, String aEncoding) {
        super(aURI, aMIMEType);
        mStream = aStream;
    }

    @Override
    public InputStream getStream() {
        return mStream;
    }
}

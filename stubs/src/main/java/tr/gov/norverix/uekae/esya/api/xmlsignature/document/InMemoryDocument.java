// Replaces InMemoryDocument of the e-signature API's XML signature part: a document held in a byte array.
package tr.gov.norverix.uekae.esya.api.xmlsignature.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class InMemoryDocument extends Document {
    private final byte[] mBytes;

    /** aEncoding is not used: an XML parser reads the encoding from the document itself. */
    public InMemoryDocument(byte[] aBytes, String aURI, String aMIMEType, String aEncoding) {
        super(aURI, aMIMEType);
        mBytes = aBytes;
    }

    @Override
    public InputStream getStream() {
        return new ByteArrayInputStream(mBytes);
    }
}

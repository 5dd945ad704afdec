// Replaces the e-signature API's signature.impl.SignableFile: a file as detached content.
package tr.gov.norverix.uekae.esya.api.signature.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.signature.Signable;

public class SignableFile implements Signable {

    private final File mFile;

    /** aMimeType names the content's type; reading the file does not need it. */
    public SignableFile(File aFile, String aMimeType) {
        mFile = aFile;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new FileInputStream(mFile);
    }
}

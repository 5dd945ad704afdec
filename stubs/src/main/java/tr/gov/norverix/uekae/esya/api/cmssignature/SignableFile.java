// Replaces the e-signature API's SignableFile (CMS): a file read when it is used, digested in buffer-sized steps.
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;

public class SignableFile implements ISignable {

    private final File mFile;
    private final int mBufferSize;

    public SignableFile(File aFile) {
        this(aFile, 8192);
    }

    public SignableFile(File aFile, int aBufferSize) {
        mFile = aFile;
        mBufferSize = aBufferSize;
    }

    @Override
    public byte[] getContentData() {
        try {
            return Files.readAllBytes(mFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public byte[] getMessageDigest(DigestAlg aDigestAlg) throws CryptoException, IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(aDigestAlg.getName());
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e.getMessage());
        }
        byte[] buffer = new byte[mBufferSize];
        try (InputStream in = getAsInputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
        }
        return md.digest();
    }

    @Override
    public InputStream getAsInputStream() throws IOException {
        return new FileInputStream(mFile);
    }
}

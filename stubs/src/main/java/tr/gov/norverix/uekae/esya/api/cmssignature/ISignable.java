// Replaces the e-signature API's ISignable: content to be signed or verified (bytes, digest, stream).
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.io.IOException;
import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;

public interface ISignable {

    byte[] getContentData();

    byte[] getMessageDigest(DigestAlg aDigestAlg) throws CryptoException, IOException;

    /** A fresh stream from the start on every call. */
    InputStream getAsInputStream() throws IOException;
}

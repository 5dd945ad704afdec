// Replaces the e-signature API's SignableByteArray: content held in memory, digested with the JDK.
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;
import tr.gov.norverix.uekae.esya.api.crypto.util.DigestUtil;

public class SignableByteArray implements ISignable {

    private final byte[] mContent;

    public SignableByteArray(byte[] aContent) {
        mContent = aContent;
    }

    @Override
    public byte[] getContentData() {
        return mContent;
    }

    @Override
    public byte[] getMessageDigest(DigestAlg aDigestAlg) throws CryptoException {
        return DigestUtil.digest(aDigestAlg, mContent);
    }

    @Override
    public InputStream getAsInputStream() {
        return new ByteArrayInputStream(mContent);
    }
}

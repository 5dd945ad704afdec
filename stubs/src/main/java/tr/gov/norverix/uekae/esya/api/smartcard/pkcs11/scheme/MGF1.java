// Replaces the e-signature API's mask generation function (api.smartcard.pkcs11.scheme.MGF1): MGF1 of PKCS#1
// (RFC 8017 B.2.1) over the given digest.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import java.security.MessageDigest;

public class MGF1 {

    private final MessageDigest mDigest;

    public MGF1(MessageDigest aDigest) {
        mDigest = aDigest;
    }

    public byte[] generateMask(byte[] aSeed, int aMaskLength) {
        byte[] mask = new byte[aMaskLength];
        for (int counter = 0, done = 0; done < aMaskLength; counter++) {
            mDigest.update(aSeed);
            mDigest.update(new byte[] {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
            byte[] block = mDigest.digest();
            int length = Math.min(block.length, aMaskLength - done);
            System.arraycopy(block, 0, mask, done, length);
            done += length;
        }
        return mask;
    }
}

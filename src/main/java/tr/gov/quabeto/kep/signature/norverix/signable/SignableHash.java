/*
 * Presents an already computed digest as signable content, so a signer works from the hash and
 * never sees the original data.
 */
package tr.gov.quabeto.kep.signature.norverix.signable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;

public class SignableHash implements ISignable {

	/**
	 * Stored by reference, and the same array is returned from getMessageDigest.
	 */
	private byte[] hashValue;

	public SignableHash(byte[] aBytes) {
		this.hashValue = aBytes;
	}

	@Override
	public byte[] getContentData() {
		// An empty array, so no content can be embedded from this source.
		return new byte[0];
	}

	@Override
	public byte[] getMessageDigest(DigestAlg digestAlg) throws CryptoException, IOException {
		// digestAlg is ignored; the stored hash must have been made with the algorithm the signer
		// requests.
		return hashValue;
	}

	@Override
	public InputStream getAsInputStream() throws IOException {
		return new ByteArrayInputStream(this.hashValue);
	}
}

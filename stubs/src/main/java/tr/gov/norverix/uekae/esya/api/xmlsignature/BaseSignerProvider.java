// Part of the replacement of the e-signature API's XML signature part: a JCA provider whose Signature hands the
// bytes to sign to a BaseSigner (a smart card), so that the JDK's XML Digital Signature API signs through it.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

final class BaseSignerProvider extends Provider {

    /** Stands for the card's private key: the signer and its certificate. */
    static final class SignerKey implements PrivateKey {
        private final transient BaseSigner mSigner;
        private final transient ECertificate mCertificate;

        SignerKey(BaseSigner aSigner, ECertificate aCertificate) {
            mSigner = aSigner;
            mCertificate = aCertificate;
        }

        @Override
        public String getAlgorithm() {
            return mCertificate.asX509Certificate().getPublicKey().getAlgorithm();
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    BaseSignerProvider() {
        super("XAdESBaseSigner", "1.0", "Signs through a BaseSigner");
        for (SignatureMethod method : SignatureMethod.values()) {
            String digest = method.getAlgorithm().getDigestAlg().getName().replace("-", "");
            boolean ec = method.name().startsWith("ECDSA");
            add(digest + "with" + (ec ? "ECDSA" : "RSA"), false);
            if (ec) {
                add(digest + "withECDSAinP1363Format", true);
            }
        }
    }

    private void add(String aAlgorithm, boolean aP1363) {
        putService(new Service(this, "Signature", aAlgorithm, Spi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object aParameter) {
                return new Spi(aP1363);
            }
        });
    }

    private static final class Spi extends SignatureSpi {
        private final boolean mP1363;
        private final ByteArrayOutputStream mData = new ByteArrayOutputStream();
        private SignerKey mKey;

        Spi(boolean aP1363) {
            mP1363 = aP1363;
        }

        @Override
        protected void engineInitSign(PrivateKey aKey) throws InvalidKeyException {
            if (!(aKey instanceof SignerKey)) {
                throw new InvalidKeyException("BaseSigner anahtarı bekleniyor");
            }
            mKey = (SignerKey) aKey;
            mData.reset();
        }

        @Override
        protected void engineUpdate(byte aByte) {
            mData.write(aByte);
        }

        @Override
        protected void engineUpdate(byte[] aBytes, int aOffset, int aLength) {
            mData.write(aBytes, aOffset, aLength);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            try {
                byte[] value = mKey.mSigner.sign(mData.toByteArray());
                return mP1363 ? toP1363(value) : value;
            } catch (ESYAException | RuntimeException e) {
                throw new SignatureException("İmzalayıcı imzalayamadı: " + e.getMessage(), e);
            }
        }

        /** ECDSA in XML signatures is r||s, each as long as the curve's field; a card gives DER. */
        private byte[] toP1363(byte[] aValue) {
            PublicKey key = mKey.mCertificate.asX509Certificate().getPublicKey();
            int size = (((ECPublicKey) key).getParams().getCurve().getField().getFieldSize() + 7) / 8;
            if (aValue.length == 2 * size) {
                return aValue;
            }
            ASN1Sequence sequence = ASN1Sequence.getInstance(aValue);
            byte[] out = new byte[2 * size];
            for (int i = 0; i < 2; i++) {
                BigInteger part = ASN1Integer.getInstance(sequence.getObjectAt(i)).getPositiveValue();
                byte[] bytes = part.toByteArray();
                int length = Math.min(bytes.length, size);
                System.arraycopy(bytes, bytes.length - length, out, (i + 1) * size - length, length);
            }
            return out;
        }

        @Override
        protected void engineInitVerify(PublicKey aKey) throws InvalidKeyException {
            throw new InvalidKeyException("Yalnız imzalar");
        }

        @Override
        protected boolean engineVerify(byte[] aSignature) {
            return false;
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String aParameter, Object aValue) {
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String aParameter) {
            return null;
        }
    }
}

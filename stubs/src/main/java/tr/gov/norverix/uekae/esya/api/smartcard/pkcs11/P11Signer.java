// Part of the replacement of the e-signature API's smart-card signing (api.smartcard.pkcs11): the BaseSigner
// P11SmartCard.getSigner gives. RSA-with-SHAx: the digest made here in a DigestInfo, signed with CKM_RSA_PKCS;
// ECDSA-with-SHAx: the input and mechanism chosen by the scheme ECDSA_SS, the (r,s) of the card DER-encoded.
// Without a licence in LicenseUtil it refuses to sign.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.norverix.uekae.esya.api.smartcard.keyfinder.KeyFinder;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme.ECDSA_SS;

final class P11Signer implements BaseSigner {

    private final SmartCard mSmartCard;

    private final long mSession;

    private final long mSlot;

    private final KeyFinder mKeyFinder;

    private final String mSigningAlg;

    private final AlgorithmParameterSpec mParams;

    P11Signer(SmartCard aSmartCard, long aSession, long aSlot, KeyFinder aKeyFinder, String aSigningAlg,
            AlgorithmParameterSpec aParams) throws SmartCardException {
        if (!aSigningAlg.startsWith("RSA-with-") && !aSigningAlg.startsWith("ECDSA")) {
            throw new SmartCardException("Kart bu imza algoritmasını desteklemiyor: " + aSigningAlg);
        }
        mSmartCard = aSmartCard;
        mSession = aSession;
        mSlot = aSlot;
        mKeyFinder = aKeyFinder;
        mSigningAlg = aSigningAlg;
        mParams = aParams;
    }

    @Override
    public byte[] sign(byte[] aData) throws ESYAException {
        if (LicenseUtil.getLicense() == null) {
            throw new SmartCardException("Lisans yüklenmediği için kartta imza atılamaz");
        }
        try {
            long key = mKeyFinder.getKeyHandle();
            if (mSigningAlg.startsWith("ECDSA")) {
                ECDSA_SS scheme = new ECDSA_SS(mSigningAlg, mSmartCard.getMechanismList(mSlot));
                scheme.init(true);
                byte[] rs = sign(scheme.getMechanism(), key, scheme.getSignatureInput(aData));
                int half = rs.length / 2;
                return new DERSequence(new ASN1Integer[] {new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 0, half))),
                        new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, half, rs.length)))}).getEncoded();
            }
            String digestAlg = Algorithms.getDigestAlgOfSignatureAlg(mSigningAlg);
            byte[] digest = MessageDigest.getInstance(digestAlg).digest(aData);
            AlgorithmIdentifier digestId = new AlgorithmIdentifier(
                    new DefaultDigestAlgorithmIdentifierFinder().find(digestAlg).getAlgorithm(), DERNull.INSTANCE);
            return sign(new CK_MECHANISM(PKCS11Constants.CKM_RSA_PKCS), key, new DigestInfo(digestId, digest).getEncoded());
        } catch (PKCS11Exception | IOException | NoSuchAlgorithmException e) {
            throw new SmartCardException("Kartta imzalanamadı", e);
        }
    }

    private byte[] sign(CK_MECHANISM aMechanism, long aKey, byte[] aInput) throws PKCS11Exception {
        mSmartCard.getPKCS11().C_SignInit(mSession, aMechanism, aKey);
        return mSmartCard.getPKCS11().C_Sign(mSession, aInput);
    }

    @Override
    public String getSignatureAlgorithmStr() {
        return mSigningAlg;
    }

    @Override
    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        return mParams;
    }
}

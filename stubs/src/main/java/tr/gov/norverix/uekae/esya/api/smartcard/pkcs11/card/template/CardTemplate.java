// Replaces the e-signature API's card template (api.smartcard.pkcs11.card.template.CardTemplate): a card type's
// known ATRs, its PKCS#11 operations and the attribute templates of RSA key pairs made on the card.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11Constants;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.ops.IPKCS11Ops;

public class CardTemplate {

    protected final CardType mCardType;

    protected IPKCS11Ops mIslem;

    private final List<String> mATRHashes = new ArrayList<>();

    public CardTemplate(CardType aCardType) {
        mCardType = aCardType;
    }

    public IPKCS11Ops getPKCS11Ops() {
        return mIslem;
    }

    /**
     * ATRs of the cards of this type, hex.
     */
    public String[] getATRHashes() {
        return mATRHashes.toArray(new String[0]);
    }

    public void addATRHash(String aATR) {
        mATRHashes.add(aATR);
    }

    public List<CK_ATTRIBUTE> getRSAPrivateKeyCreateTemplate(String aKeyLabel, boolean aIsSign, boolean aIsEncrypt) {
        List<CK_ATTRIBUTE> template = keyTemplate(PKCS11Constants.CKO_PRIVATE_KEY, aKeyLabel);
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, true));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_SIGN, aIsSign));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_DECRYPT, aIsEncrypt));
        return template;
    }

    public List<CK_ATTRIBUTE> getRSAPublicKeyCreateTemplate(String aKeyLabel, int aModulusBits, BigInteger aPublicExponent,
            boolean aIsSign, boolean aIsEncrypt) {
        List<CK_ATTRIBUTE> template = keyTemplate(PKCS11Constants.CKO_PUBLIC_KEY, aKeyLabel);
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_MODULUS_BITS, aModulusBits));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_PUBLIC_EXPONENT, aPublicExponent));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_VERIFY, aIsSign));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_ENCRYPT, aIsEncrypt));
        return template;
    }

    private static List<CK_ATTRIBUTE> keyTemplate(long aClass, String aKeyLabel) {
        List<CK_ATTRIBUTE> template = new ArrayList<>();
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, aClass));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_KEY_TYPE, PKCS11Constants.CKK_RSA));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, aKeyLabel.toCharArray()));
        template.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, aKeyLabel.getBytes(StandardCharsets.UTF_8)));
        return template;
    }
}

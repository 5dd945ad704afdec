/*
 * Describes the GemPlus card type: it supplies that type's known ATR hashes, an operations object
 * created on first use, and RSA key-creation attribute lists. Those lists take the parent's
 * attributes and append wrap, unwrap, sensitive and recover attributes.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11Constants;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.ops.GemPlusOps;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.ops.IPKCS11Ops;

public class GemPlusTemplate
		extends CardTemplate {
	/**
	 * Static, so all instances and addATR share the same list; static entries pass through decode,
	 * runtime additions do not.
	 */
	private static List<String> atrHashes=new ArrayList();

	// Known ATR hashes, stored encoded
	static {
		atrHashes.add(decode(""));
		atrHashes.add(decode(""));
		atrHashes.add(decode(""));
	}

	/**
	 * Each character is XORed with one of five keys chosen by its index mod 5, so indices 0, 5 and
	 * 10 share a key; applying it twice returns the input.
	 */
	private static String decode(String aEncoded)
	{
		char[] chars = aEncoded.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			int key;
			switch (j % 5) {
			case 0: 
				key = 88; break;
			case 1: 
				key = 120; break;
			case 2: 
				key = 30; break;
			case 3: 
				key = 96; break;
			default: 
				key = 21;
			}
			chars[j] = (char)(chars[j] ^ key);
		}
		return new String(chars).intern();
	}
	
	public GemPlusTemplate()
	{
		super(CardType.GEMPLUS);
	}
	@Override
	public IPKCS11Ops getPKCS11Ops()
	{
		// The ops object is built on the first call and the same one is returned on later calls.
		if (mIslem==null)
		{
			mIslem= new GemPlusOps();
		}
		return mIslem;
	}
	
    @Override
    public List<CK_ATTRIBUTE> getRSAPrivateKeyCreateTemplate(String aKeyLabel, boolean aIsSign, boolean aIsEncrypt) 
    {
        List<CK_ATTRIBUTE> lRSAPrivateKeyTemplate = super.getRSAPrivateKeyCreateTemplate(aKeyLabel, aIsSign, aIsEncrypt);
        // Appended after the parent's attributes, so these follow them in the returned list.
        lRSAPrivateKeyTemplate.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_UNWRAP, true));
        lRSAPrivateKeyTemplate.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_SENSITIVE, true));
        // Sign-recover follows the caller's sign flag rather than being fixed.
        lRSAPrivateKeyTemplate.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_SIGN_RECOVER, aIsSign));
        return lRSAPrivateKeyTemplate;
    }

    @Override
    public List<CK_ATTRIBUTE> getRSAPublicKeyCreateTemplate(String aKeyLabel, int aModulusBits, BigInteger aPublicExponent, boolean aIsSign, boolean aIsEncrypt) 
    {
    	List<CK_ATTRIBUTE> lgetRSAPublicKeyCreateTemplate = super.getRSAPublicKeyCreateTemplate(aKeyLabel, aModulusBits, aPublicExponent, aIsSign, aIsEncrypt);
    	lgetRSAPublicKeyCreateTemplate.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_WRAP, true));
    	lgetRSAPublicKeyCreateTemplate.add(new CK_ATTRIBUTE(PKCS11Constants.CKA_VERIFY_RECOVER, aIsSign));
    	return lgetRSAPublicKeyCreateTemplate;
    }
    
    @Override
    public String[] getATRHashes()
	{
		// Returns a new array, so callers cannot change the shared list through it.
		return atrHashes.toArray(new String[]{});
	}
	public static void addATR(String aATR)
	{
		// The value is stored as given, without decoding.
		atrHashes.add(aATR);
	}
}

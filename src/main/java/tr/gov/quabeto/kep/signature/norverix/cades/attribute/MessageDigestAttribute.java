/*
 * Supplies the signed message-digest attribute: setValue asks the signable content for its digest
 * under the chosen algorithm and stores the bytes as an octet string. Nothing is hashed at
 * construction, so the content must be complete before setValue is called, and each call hashes it
 * again.
 */
package tr.gov.quabeto.kep.signature.norverix.cades.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1OctetString;

import java.io.IOException;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;

public class MessageDigestAttribute extends AttributeValue {

    private DigestAlg digestAlg;
    /**
     * Source of the content to be hashed; only its getMessageDigest result is used.
     */
    private ISignable iSignable;

    public MessageDigestAttribute(ISignable iSignable, DigestAlg digestAlg) {
        this.digestAlg = digestAlg;
        this.iSignable = iSignable;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_messageDigest;
    }

    @Override
    public boolean isSigned() {
        // Signed, so the digest of the content is itself covered by the signature value.
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {

        // IO and crypto failures while hashing are both wrapped in CMSSignatureException, the only
        // checked exception setValue declares.
        try {
            _setValue(new Asn1OctetString(iSignable.getMessageDigest(digestAlg)));
        } catch (IOException e){
            throw new CMSSignatureException(e);
        } catch (CryptoException e) {
            throw new CMSSignatureException(e);
        }
    }
}

// Replaces the e-signature API's MessageDigestAttr: the signed message-digest attribute of P_CONTENT under P_DIGEST_ALGORITHM.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import org.bouncycastle.asn1.DEROctetString;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public class MessageDigestAttr extends AttributeValue {

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_messageDigest;
    }

    @Override
    public boolean isSigned() {
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        ISignable content = param(AllEParameters.P_CONTENT);
        DigestAlg digestAlg = param(AllEParameters.P_DIGEST_ALGORITHM);
        try {
            _setValue(new DEROctetString(content.getMessageDigest(digestAlg)));
        } catch (Exception e) {
            throw new CMSSignatureException("İmzalanacak verinin özeti alınamadı", e);
        }
    }
}

/*
 * Supplies the signed content-type attribute, whose value is an object identifier naming the type
 * of the signed content.
 */
package tr.gov.quabeto.kep.signature.norverix.cades.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;

public class ContentTypeAttribute extends AttributeValue {

    /**
     * Plain data is the default; the no-argument constructor leaves the attribute value unset
     * until setValue copies this in.
     */
    private Asn1ObjectIdentifier contentType = AttributeOIDs.id_data;

    /**
     * The value is set at once, and a later setValue call keeps this content type.
     */
    public ContentTypeAttribute(Asn1ObjectIdentifier aContentType) throws CMSSignatureException {
        contentType = aContentType;
        _setValue(aContentType);
    }

    public ContentTypeAttribute() {

    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_contentType;
    }

    @Override
    public boolean isSigned() {
        // True because content type is a signed attribute in CMS, covered by the signature.
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        _setValue(contentType);
    }
}

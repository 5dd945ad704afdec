// Replaces the e-signature API's ContentTypeAttr: the signed content-type attribute (value from P_CONTENT_TYPE).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public class ContentTypeAttr extends AttributeValue {

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_contentType;
    }

    @Override
    public boolean isSigned() {
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        _setValue(toBC(this.<Asn1ObjectIdentifier>param(AllEParameters.P_CONTENT_TYPE)));
    }
}

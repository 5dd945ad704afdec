// Replaces the e-signature API's AttributeValue: base of the attribute builders; DER-encodes the value and wraps it in an EAttribute.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;

import com.objsys.asn1j.runtime.Asn1DerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1Type;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;

public abstract class AttributeValue implements IAttribute {

    protected Map<String, Object> mAttParams;
    private ASN1Encodable mValue;

    @Override
    public void setParameters(Map<String, Object> aParams) {
        mAttParams = aParams;
    }

    @Override
    public abstract Asn1ObjectIdentifier getAttributeOID();

    @Override
    public abstract boolean isSigned();

    @Override
    public abstract void setValue() throws CMSSignatureException;

    protected void _setValue(Asn1Type aValue) throws CMSSignatureException {
        try {
            Asn1DerEncodeBuffer buffer = new Asn1DerEncodeBuffer();
            aValue.encode(buffer);
            _setValue(ASN1Primitive.fromByteArray(buffer.getMsgCopy()));
        } catch (Exception e) {
            throw new CMSSignatureException("Öznitelik değeri kodlanamadı", e);
        }
    }

    /** The value as a BouncyCastle object, for the builders of this package. */
    void _setValue(ASN1Encodable aValue) {
        mValue = aValue;
    }

    /** The parameter of the given key; NullParameterException when it is missing. */
    @SuppressWarnings("unchecked")
    <T> T param(String aKey) throws NullParameterException {
        Object value = mAttParams == null ? null : mAttParams.get(aKey);
        if (value == null) {
            throw new NullParameterException(aKey);
        }
        return (T) value;
    }

    @Override
    public EAttribute getAttribute() {
        if (mValue == null) {
            throw new IllegalStateException("Öznitelik değeri atanmamış: " + getAttributeOID().toXMLValue());
        }
        return CMSUtil.toEAttribute(new Attribute(toBC(getAttributeOID()), new DERSet(mValue)));
    }

    static ASN1ObjectIdentifier toBC(Asn1ObjectIdentifier aOid) {
        return new ASN1ObjectIdentifier(aOid.toXMLValue());
    }
}

// Replaces the e-signature API's IAttribute: a CMS attribute builder (parameters in, value set, attribute out).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.util.Map;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public interface IAttribute {

    void setParameters(Map<String, Object> aParams);

    void setValue() throws CMSSignatureException;

    EAttribute getAttribute();

    Asn1ObjectIdentifier getAttributeOID();

    /** true for a signed attribute, false for an unsigned one. */
    boolean isSigned();
}

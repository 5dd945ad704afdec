// Replaces the e-signature API's EST: the CAdES-T step of an upgrade (Signer.convert): the signature time-stamp over
// the signer's signature value. Its private k lists the parameters the step needs.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.util.Map;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AllEParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SignatureTimeStampAttr;

public final class EST {

    private static final String[] k = {AllEParameters.P_TSS_INFO, AllEParameters.P_SIGNER_INFO};

    private EST() {
    }

    /** Adds the signature time-stamp to the signer info P_SIGNER_INFO of aParams. */
    static void addTimeStamp(Map<String, Object> aParams) throws CMSSignatureException {
        for (String key : k) {
            if (aParams.get(key) == null) {
                throw new NullParameterException(key);
            }
        }
        SignatureTimeStampAttr attribute = new SignatureTimeStampAttr();
        attribute.setParameters(aParams);
        attribute.setValue();
        ((ESignerInfo) aParams.get(AllEParameters.P_SIGNER_INFO)).addUnsignedAttribute(attribute.getAttribute());
    }
}

// Replaces the e-signature API's model of xades:EncapsulatedTimeStamp: the RFC 3161 token (a CMS SignedData,
// Base64 in the element) of a time-stamp property.
package tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades;

import java.util.Base64;

import org.w3c.dom.Element;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class EncapsulatedTimeStamp {
    private final Element mElement;

    public EncapsulatedTimeStamp(Element aElement) {
        mElement = aElement;
    }

    /** The token's SignedData; its certificates hold the time-stamp authority's. */
    public ESignedData getSignedData() throws ESYAException {
        try {
            return new ESignedData(Base64.getMimeDecoder().decode(mElement.getTextContent()));
        } catch (IllegalArgumentException e) {
            throw new ESYAException("Zaman damgası Base64 değil: " + e.getMessage(), e);
        }
    }
}

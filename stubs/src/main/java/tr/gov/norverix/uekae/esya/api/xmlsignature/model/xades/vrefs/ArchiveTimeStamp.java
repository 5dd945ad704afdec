// Replaces the e-signature API's model of xadesv141:ArchiveTimeStamp: a view of the element in the signature's DOM.
package tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades.vrefs;

import org.w3c.dom.Element;

import tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades.EncapsulatedTimeStamp;

public class ArchiveTimeStamp {
    private final Element mElement;

    public ArchiveTimeStamp(Element aElement) {
        mElement = aElement;
    }

    public EncapsulatedTimeStamp getEncapsulatedTimeStamp(int aIndex) {
        Element token = (Element) mElement.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
                "EncapsulatedTimeStamp").item(aIndex);
        if (token == null) {
            throw new IndexOutOfBoundsException("Arşiv zaman damgasında " + aIndex + ". damga yok.");
        }
        return new EncapsulatedTimeStamp(token);
    }
}

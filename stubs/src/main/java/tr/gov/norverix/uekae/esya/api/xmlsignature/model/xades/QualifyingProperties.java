// Replaces the e-signature API's model of xades:QualifyingProperties (reached through
// XMLSignature.getQualifyingProperties()): a view of the element in the signature's DOM.
package tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades;

import org.w3c.dom.Element;

public class QualifyingProperties {
    private final Element mElement;

    /** aElement: the xades:QualifyingProperties element, or null when the signature has none. */
    public QualifyingProperties(Element aElement) {
        mElement = aElement;
    }

    public UnsignedSignatureProperties getUnsignedSignatureProperties() {
        return new UnsignedSignatureProperties(mElement == null ? null : (Element) mElement
                .getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties").item(0));
    }
}

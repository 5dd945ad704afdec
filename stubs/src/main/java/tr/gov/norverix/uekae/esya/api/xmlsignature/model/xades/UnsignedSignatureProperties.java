// Replaces the e-signature API's model of xades:UnsignedSignatureProperties: a view of the element in the
// signature's DOM, giving its archive time stamps.
package tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades.vrefs.ArchiveTimeStamp;

public class UnsignedSignatureProperties {
    private final Element mElement;

    /** aElement: the xades:UnsignedSignatureProperties element, or null when the signature has none. */
    public UnsignedSignatureProperties(Element aElement) {
        mElement = aElement;
    }

    /** The xadesv141:ArchiveTimeStamp elements in document order; empty when there are none. */
    public List<ArchiveTimeStamp> getArchiveTimeStamps() {
        List<ArchiveTimeStamp> list = new ArrayList<>();
        NodeList nodes = mElement == null ? null
                : mElement.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.4.1#", "ArchiveTimeStamp");
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            list.add(new ArchiveTimeStamp((Element) nodes.item(i)));
        }
        return list;
    }

    public ArchiveTimeStamp getArchiveTimeStamp(int aIndex) {
        return getArchiveTimeStamps().get(aIndex);
    }
}

// Replaces the e-signature API's attribute set (the signed attributes of a SignerInfo), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.cms;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;

public class EAttributes {

    private final ASN1Set attributes;

    public EAttributes(ASN1Set attributes) {
        this.attributes = attributes;
    }

    /** DER of the SET OF Attribute with the universal SET tag: what a CMS signature covers (RFC 5652 5.4). */
    public byte[] getEncoded() {
        try {
            return attributes.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Replaces the e-signature API's CMS Attribute wrapper (api.asn.cms.EAttribute), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.cms;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.Attribute;

public class EAttribute {

    private final Attribute attribute;

    public EAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    /** The DER encoding of the value at the index. */
    public byte[] getValue(int index) {
        try {
            return attribute.getAttrValues().getObjectAt(index).toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The BouncyCastle value. */
    public Attribute toASN1() {
        return attribute;
    }
}

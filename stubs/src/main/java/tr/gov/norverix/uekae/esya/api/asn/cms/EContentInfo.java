// Replaces the e-signature API's CMS ContentInfo wrapper (api.asn.cms.EContentInfo), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.cms;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.asn.cms.ContentInfo;

public class EContentInfo {

    private ASN1ObjectIdentifier contentType;
    private ASN1Encodable content;

    /** Starts with the value of the given ContentInfo, or empty. */
    public EContentInfo(ContentInfo contentInfo) {
        if (contentInfo.toASN1() != null) {
            org.bouncycastle.asn1.cms.ContentInfo ci = org.bouncycastle.asn1.cms.ContentInfo.getInstance(contentInfo.toASN1());
            contentType = ci.getContentType();
            content = ci.getContent();
        }
    }

    public void setContentType(Asn1ObjectIdentifier type) {
        contentType = new ASN1ObjectIdentifier(type.toXMLValue());
    }

    /** The content as its encoding (e.g. ESignedData.getEncoded()), placed under [0] EXPLICIT. */
    public void setContent(byte[] encoded) {
        try {
            content = ASN1Primitive.fromByteArray(encoded);
        } catch (IOException e) {
            throw new IllegalArgumentException("İçerik ASN.1 olarak çözülemedi", e);
        }
    }

    /** The encoding (definite lengths; SET elements keep their order). */
    public byte[] getEncoded() {
        try {
            return getBC().getEncoded(ASN1Encoding.DL);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public ContentInfo getObject() {
        return new ContentInfo(getBC());
    }

    private org.bouncycastle.asn1.cms.ContentInfo getBC() {
        return new org.bouncycastle.asn1.cms.ContentInfo(contentType, content);
    }
}

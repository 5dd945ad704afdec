// Replaces the e-signature API's CMS EncapsulatedContentInfo wrapper (api.asn.cms.EEncapsulatedContentInfo).
package tr.gov.norverix.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.ContentInfo;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1OctetString;

public class EEncapsulatedContentInfo {

    private final ContentInfo contentInfo;

    /** A null content is a detached signature. */
    public EEncapsulatedContentInfo(Asn1ObjectIdentifier contentType, Asn1OctetString content) {
        this(new ContentInfo(new ASN1ObjectIdentifier(contentType.toXMLValue()),
                content == null ? null : new DEROctetString(content.value)));
    }

    EEncapsulatedContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    /** The eContent octets; null for a detached signature. */
    public byte[] getContent() {
        return contentInfo.getContent() == null ? null : ASN1OctetString.getInstance(contentInfo.getContent()).getOctets();
    }

    /** The BouncyCastle value. */
    public ContentInfo toASN1() {
        return contentInfo;
    }
}

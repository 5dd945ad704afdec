// Replaces the e-signature API's CMS SignerInfo wrapper (api.asn.cms.ESignerInfo): a mutable builder, encoded with
// BouncyCastle. Signed attributes form a DER SET (sorted); unsigned ones keep the order they were added in.
package tr.gov.norverix.uekae.esya.api.asn.cms;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.x509.EAlgorithmIdentifier;

public class ESignerInfo {

    private int version = 1;
    private SignerIdentifier signerIdentifier;
    private AlgorithmIdentifier digestAlgorithm;
    private List<EAttribute> signedAttributes;
    private AlgorithmIdentifier signatureAlgorithm;
    private byte[] signature;
    private final List<EAttribute> unsignedAttributes = new ArrayList<>();

    /** Starts with the value of the given SignerInfo, or empty. */
    public ESignerInfo(tr.gov.norverix.uekae.esya.asn.cms.SignerInfo signerInfo) {
        if (signerInfo.toASN1() != null) {
            SignerInfo si = SignerInfo.getInstance(signerInfo.toASN1());
            version = si.getVersion().intValueExact();
            signerIdentifier = si.getSID();
            digestAlgorithm = si.getDigestAlgorithm();
            signedAttributes = si.getAuthenticatedAttributes() == null ? null : attributes(si.getAuthenticatedAttributes());
            signatureAlgorithm = si.getDigestEncryptionAlgorithm();
            signature = si.getEncryptedDigest().getOctets();
            if (si.getUnauthenticatedAttributes() != null) {
                unsignedAttributes.addAll(attributes(si.getUnauthenticatedAttributes()));
            }
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSignerIdentifier(ESignerIdentifier signerIdentifier) {
        this.signerIdentifier = signerIdentifier.toASN1();
    }

    public void setDigestAlgorithm(EAlgorithmIdentifier digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm.toASN1();
    }

    public void setSignatureAlgorithm(EAlgorithmIdentifier signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm.toASN1();
    }

    public void addSignedAttribute(EAttribute attribute) {
        if (signedAttributes == null) {
            signedAttributes = new ArrayList<>();
        }
        signedAttributes.add(attribute);
    }

    /** The signed attributes as they stand now; null when there are none. */
    public EAttributes getSignedAttributes() {
        return signedAttributes == null ? null : new EAttributes(new DERSet(bc(signedAttributes)));
    }

    public void addUnsignedAttribute(EAttribute attribute) {
        unsignedAttributes.add(attribute);
    }

    /** The unsigned attributes of the type, in the order they were added. */
    public List<EAttribute> getUnsignedAttribute(Asn1ObjectIdentifier type) {
        List<EAttribute> found = new ArrayList<>();
        for (EAttribute attribute : unsignedAttributes) {
            if (attribute.toASN1().getAttrType().getId().equals(type.toXMLValue())) {
                found.add(attribute);
            }
        }
        return found;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }

    /** The SignerInfo SEQUENCE as it stands now (read it with BouncyCastle's SignerInfo.getInstance). */
    public ASN1Sequence toASN1() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(version));
        v.add(signerIdentifier);
        v.add(digestAlgorithm);
        if (signedAttributes != null) {
            v.add(new DERTaggedObject(false, 0, new DERSet(bc(signedAttributes))));
        }
        v.add(signatureAlgorithm);
        v.add(new DEROctetString(signature));
        if (!unsignedAttributes.isEmpty()) {
            v.add(new DLTaggedObject(false, 1, new DLSet(bc(unsignedAttributes))));
        }
        return new DLSequence(v);
    }

    private static ASN1Encodable[] bc(List<EAttribute> attributes) {
        ASN1Encodable[] out = new ASN1Encodable[attributes.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = attributes.get(i).toASN1();
        }
        return out;
    }

    private static List<EAttribute> attributes(ASN1Set set) {
        List<EAttribute> list = new ArrayList<>();
        for (ASN1Encodable attribute : set) {
            list.add(new EAttribute(Attribute.getInstance(attribute)));
        }
        return list;
    }
}

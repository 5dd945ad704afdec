// Replaces the e-signature API's CMS SignedData wrapper (api.asn.cms.ESignedData): a mutable builder and reader,
// encoded with BouncyCastle (definite lengths; certificates and signer infos keep their order).
package tr.gov.norverix.uekae.esya.api.asn.cms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.x509.EAlgorithmIdentifier;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.asn.cms.CertificateSet;
import tr.gov.norverix.uekae.esya.asn.cms.SignerInfo;

public class ESignedData {

    private int version = 1;
    private final List<AlgorithmIdentifier> digestAlgorithms = new ArrayList<>();
    private EEncapsulatedContentInfo encapsulatedContentInfo;
    private ECertificateSet certificateSet;
    private ASN1Set crls;
    private final List<ESignerInfo> signerInfos = new ArrayList<>();

    /** Starts with the value of the given SignedData, or empty. */
    public ESignedData(tr.gov.norverix.uekae.esya.asn.cms.SignedData signedData) {
        if (signedData.toASN1() != null) {
            SignedData sd = SignedData.getInstance(signedData.toASN1());
            version = sd.getVersion().intValueExact();
            for (ASN1Encodable alg : sd.getDigestAlgorithms()) {
                digestAlgorithms.add(AlgorithmIdentifier.getInstance(alg));
            }
            encapsulatedContentInfo = new EEncapsulatedContentInfo(sd.getEncapContentInfo());
            certificateSet = sd.getCertificates() == null ? null : new ECertificateSet(new CertificateSet(sd.getCertificates()));
            crls = sd.getCRLs();
            for (ASN1Encodable si : sd.getSignerInfos()) {
                signerInfos.add(new ESignerInfo(new SignerInfo(si)));
            }
        }
    }

    /** Reads a SignedData, or a ContentInfo holding one. */
    public ESignedData(byte[] encoded) throws ESYAException {
        this(new tr.gov.norverix.uekae.esya.asn.cms.SignedData(signedData(encoded)));
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void addDigestAlgorithmIdentifier(EAlgorithmIdentifier algorithm) {
        digestAlgorithms.add(algorithm.toASN1());
    }

    public void setCertificateSet(ECertificateSet certificateSet) {
        this.certificateSet = certificateSet;
    }

    public void setEncapsulatedContentInfo(EEncapsulatedContentInfo encapsulatedContentInfo) {
        this.encapsulatedContentInfo = encapsulatedContentInfo;
    }

    public EEncapsulatedContentInfo getEncapsulatedContentInfo() {
        return encapsulatedContentInfo;
    }

    public void addSignerInfo(ESignerInfo signerInfo) {
        signerInfos.add(signerInfo);
    }

    public List<ESignerInfo> getSignerInfos() {
        return signerInfos;
    }

    /** The embedded certificates in their order; empty when there are none. */
    public List<ECertificate> getCertificates() {
        return certificateSet == null ? new ArrayList<>() : certificateSet.getCertificates();
    }

    /** The SignedData SEQUENCE as it stands now (read it with BouncyCastle's SignedData.getInstance). */
    public ASN1Sequence toASN1() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(version));
        v.add(new DLSet(digestAlgorithms.toArray(new ASN1Encodable[0])));
        v.add(encapsulatedContentInfo.toASN1());
        if (certificateSet != null) {
            v.add(new DLTaggedObject(false, 0, certificateSet.toASN1()));
        }
        if (crls != null) {
            v.add(new DLTaggedObject(false, 1, crls));
        }
        ASN1EncodableVector infos = new ASN1EncodableVector();
        for (ESignerInfo signerInfo : signerInfos) {
            infos.add(signerInfo.toASN1());
        }
        v.add(new DLSet(infos));
        return new DLSequence(v);
    }

    public byte[] getEncoded() {
        try {
            return toASN1().getEncoded(ASN1Encoding.DL);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SignedData signedData(byte[] encoded) throws ESYAException {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoded));
            return seq.getObjectAt(0) instanceof ASN1ObjectIdentifier
                    ? SignedData.getInstance(ContentInfo.getInstance(seq).getContent()) : SignedData.getInstance(seq);
        } catch (IOException | RuntimeException e) {
            throw new ESYAException("İmzalı veri çözülemedi: " + e.getMessage(), e);
        }
    }
}

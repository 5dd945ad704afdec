/*
 * Builds the signed signing-certificate-v2 attribute, which ties the signer's certificate into the
 * signed data by its hash and its issuer and serial number. setValue wraps the certificate and
 * digest algorithm in one-element arrays and passes them through createSigningCertificateV2, which
 * builds the sequence of certificate identifiers and leaves the optional policy list absent. The
 * helpers take parallel arrays paired by index, though setValue always passes one of each.
 */
package tr.gov.quabeto.kep.signature.norverix.cades.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1OctetString;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.asn.cms.ESSCertIDv2;
import tr.gov.norverix.uekae.esya.asn.cms.IssuerSerial;
import tr.gov.norverix.uekae.esya.asn.cms.SigningCertificateV2;
import tr.gov.norverix.uekae.esya.asn.cms._SeqOfESSCertIDv2;
import tr.gov.norverix.uekae.esya.asn.cms._SeqOfPolicyInformation;
import tr.gov.norverix.uekae.esya.asn.x509.AlgorithmIdentifier;

public class SigningCertificateV2Attribute extends AttributeValue {

    private ECertificate signingCertificate;
    private DigestAlg digestAlg;

    public SigningCertificateV2Attribute(ECertificate signingCertificate, DigestAlg digestAlg) {
        this.signingCertificate = signingCertificate;
        this.digestAlg = digestAlg;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_signingCertificateV2;
    }

    @Override
    public boolean isSigned() {
        // Signed, so the certificate reference is covered by the signature and cannot be swapped
        // afterwards without breaking it.
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {

        _setValue(createSigningCertificateV2(new ECertificate[]{signingCertificate}, new DigestAlg[]{digestAlg}));

    }


    private SigningCertificateV2 createSigningCertificateV2(ECertificate[] eCertificates, DigestAlg[] digestAlgs) throws CMSSignatureException {
        _SeqOfESSCertIDv2 seqOfESSCertIDv2 = createSeqEssCertIDv2(eCertificates, digestAlgs);
        // No policies are listed; null stands for the optional policies field being absent.
        _SeqOfPolicyInformation seqOfPolicyInformation = null;
        SigningCertificateV2 signingCertificateV2 = new SigningCertificateV2(seqOfESSCertIDv2, seqOfPolicyInformation);

        return signingCertificateV2;
    }

    private _SeqOfESSCertIDv2 createSeqEssCertIDv2(ECertificate[] eCertificates, DigestAlg[] digestAlgs) throws CMSSignatureException {

        // One ESSCertIDv2 per certificate, in array order; digestAlgs must be at least as long as
        // eCertificates or the loop throws ArrayIndexOutOfBoundsException.
        ESSCertIDv2[] essCertIDv2s = new ESSCertIDv2[eCertificates.length];
        for (int i = 0; i < eCertificates.length; i++) {
            ECertificate eCertificate = eCertificates[i];
            // The hash is taken over the whole encoded certificate using the field digestAlg; with
            // setValue's one-element arrays this is the same algorithm as digestAlgs[0], so the
            // hash matches the identifier set below.
            Asn1OctetString asn1OctetString = new Asn1OctetString(AttributeUtil.createOtherHashValue(eCertificate.getEncoded(), digestAlg));
            AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(digestAlgs[i].getOID());
            // Identity comparison against the library constant: for example SHA-512 keeps its
            // identifier, while SHA-256 is written as null.
            if (digestAlgs[i] == DigestAlg.SHA256) {
                // SHA256 is the default hash algorithm of signingCertificateV2, so it is left out.
                algorithmIdentifier = null;
            }
            // Issuer name and serial number identify the certificate alongside its hash.
            IssuerSerial issuerSerial = AttributeUtil.createIssuerSerial(eCertificate);
            essCertIDv2s[i] = new ESSCertIDv2(algorithmIdentifier, asn1OctetString, issuerSerial);
        }

        _SeqOfESSCertIDv2 seqOfESSCertIDv2 = new _SeqOfESSCertIDv2(essCertIDv2s);
        return seqOfESSCertIDv2;
    }

}

// Replaces the e-signature API's AttributeUtil: helpers that build parts of the CAdES attributes (ETSI TS 101 733):
// the certificate and revocation references of CAdES-C and the certificate and revocation values of CAdES-X-L, with
// BouncyCastle's esf/ess structures.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.esf.CrlIdentifier;
import org.bouncycastle.asn1.esf.CrlListID;
import org.bouncycastle.asn1.esf.CrlOcspRef;
import org.bouncycastle.asn1.esf.CrlValidatedID;
import org.bouncycastle.asn1.esf.OcspIdentifier;
import org.bouncycastle.asn1.esf.OcspListID;
import org.bouncycastle.asn1.esf.OcspResponsesID;
import org.bouncycastle.asn1.esf.OtherHash;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.ess.OtherCertID;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.EBasicOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder.CertRevocationInfo;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.util.DigestUtil;
import tr.gov.norverix.uekae.esya.asn.cms.CertificateValues;
import tr.gov.norverix.uekae.esya.asn.cms.CompleteCertificateRefs;
import tr.gov.norverix.uekae.esya.asn.cms.CompleteRevocationRefs;
import tr.gov.norverix.uekae.esya.asn.cms.IssuerSerial;
import tr.gov.norverix.uekae.esya.asn.cms.RevocationValues;

public class AttributeUtil {

    /** The hash of aData under aAlg, as an OtherHashValue / certHash holds it. */
    public static byte[] createOtherHashValue(byte[] aData, DigestAlg aAlg) throws CMSSignatureException {
        try {
            return DigestUtil.digest(aAlg, aData);
        } catch (Exception e) {
            throw new CMSSignatureException("Özet alınamadı: " + aAlg, e);
        }
    }

    /** IssuerSerial (RFC 5035) of the certificate: its issuer as a directory name and its serial number. */
    public static IssuerSerial createIssuerSerial(ECertificate aCert) {
        return new IssuerSerial(issuerSerial(aCert));
    }

    /** CertificateValues: each certificate of the list once, in list order. */
    public static CertificateValues createCertificateValues(List<CertRevocationInfo> aList) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (ECertificate cert : certificates(aList)) {
            v.add(cert.toASN1());
        }
        return new CertificateValues(new DERSequence(v));
    }

    /** CompleteCertificateRefs: an OtherCertID (hash under aAlg, issuer and serial) of each certificate of the list once. */
    public static CompleteCertificateRefs createCertificateReferences(List<CertRevocationInfo> aList, DigestAlg aAlg) throws CMSSignatureException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (ECertificate cert : certificates(aList)) {
            v.add(new OtherCertID(CMSUtil.toAlgorithmIdentifier(aAlg), createOtherHashValue(cert.getEncoded(), aAlg), issuerSerial(cert)));
        }
        return new CompleteCertificateRefs(new DERSequence(v));
    }

    /**
     * CompleteRevocationRefs: a CrlOcspRef per entry, in list order: each CRL by its hash under aAlg, issuer and
     * issue time, each OCSP response by its hash, responder and production time.
     */
    public static CompleteRevocationRefs createRevocationReferences(List<CertRevocationInfo> aList, DigestAlg aAlg) throws CMSSignatureException {
        CrlOcspRef[] refs = new CrlOcspRef[aList.size()];
        for (int i = 0; i < refs.length; i++) {
            ECRL[] crls = aList.get(i).getCRLs();
            CrlValidatedID[] crlIds = new CrlValidatedID[crls.length];
            for (int j = 0; j < crls.length; j++) {
                crlIds[j] = new CrlValidatedID(otherHash(crls[j].getEncoded(), aAlg), new CrlIdentifier(
                        X500Name.getInstance(crls[j].asX509CRL().getIssuerX500Principal().getEncoded()), new ASN1UTCTime(crls[j].asX509CRL().getThisUpdate())));
            }
            EBasicOCSPResponse[] responses = aList.get(i).getOCSPResponses();
            OcspResponsesID[] ocspIds = new OcspResponsesID[responses.length];
            for (int j = 0; j < responses.length; j++) {
                BasicOCSPResponse response = BasicOCSPResponse.getInstance(responses[j].getEncoded());
                ocspIds[j] = new OcspResponsesID(new OcspIdentifier(response.getTbsResponseData().getResponderID(),
                        response.getTbsResponseData().getProducedAt()), otherHash(responses[j].getEncoded(), aAlg));
            }
            refs[i] = new CrlOcspRef(crlIds.length == 0 ? null : new CrlListID(crlIds), ocspIds.length == 0 ? null : new OcspListID(ocspIds), null);
        }
        return new CompleteRevocationRefs(new org.bouncycastle.asn1.esf.CompleteRevocationRefs(refs));
    }

    /** RevocationValues: every CRL and OCSP response of the list once. */
    public static RevocationValues createRevocationValues(List<CertRevocationInfo> aList) {
        List<byte[]> crls = new ArrayList<>();
        List<byte[]> responses = new ArrayList<>();
        for (CertRevocationInfo info : aList) {
            for (ECRL crl : info.getCRLs()) {
                addOnce(crls, crl.getEncoded());
            }
            for (EBasicOCSPResponse response : info.getOCSPResponses()) {
                addOnce(responses, response.getEncoded());
            }
        }
        CertificateList[] crlVals = crls.stream().map(CertificateList::getInstance).toArray(CertificateList[]::new);
        BasicOCSPResponse[] ocspVals = responses.stream().map(BasicOCSPResponse::getInstance).toArray(BasicOCSPResponse[]::new);
        return new RevocationValues(new org.bouncycastle.asn1.esf.RevocationValues(crlVals.length == 0 ? null : crlVals,
                ocspVals.length == 0 ? null : ocspVals, null));
    }

    private static OtherHash otherHash(byte[] aData, DigestAlg aAlg) throws CMSSignatureException {
        return new OtherHash(new OtherHashAlgAndValue(CMSUtil.toAlgorithmIdentifier(aAlg), new DEROctetString(createOtherHashValue(aData, aAlg))));
    }

    private static org.bouncycastle.asn1.x509.IssuerSerial issuerSerial(ECertificate aCert) {
        return new org.bouncycastle.asn1.x509.IssuerSerial(new GeneralNames(new GeneralName(aCert.toASN1().getIssuer())),
                aCert.getSerialNumber());
    }

    private static List<ECertificate> certificates(List<CertRevocationInfo> aList) {
        List<ECertificate> certificates = new ArrayList<>();
        for (CertRevocationInfo info : aList) {
            if (!certificates.contains(info.getCertificate())) {
                certificates.add(info.getCertificate());
            }
        }
        return certificates;
    }

    private static void addOnce(List<byte[]> aList, byte[] aEncoded) {
        if (aList.stream().noneMatch(e -> Arrays.equals(e, aEncoded))) {
            aList.add(aEncoded);
        }
    }
}

// Replaces the e-signature API's CertRevocationInfoFinder: validates a certificate under the policy and gives, for it
// and each certificate of its validated path, the CRLs and OCSP responses that validation used (the data of the
// CAdES-C references and the CAdES-X-L values).
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.EBasicOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AllEParameters;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;

public class CertRevocationInfoFinder {

    /** A certificate with the CRLs and OCSP responses that tell its revocation status (empty arrays for none). */
    public static class CertRevocationInfo {
        private final ECertificate mCertificate;
        private final ECRL[] mCRLs;
        private final EBasicOCSPResponse[] mOCSPResponses;

        public CertRevocationInfo(ECertificate aCert, ECRL[] aCRLs, EBasicOCSPResponse[] aOCSPResponses) {
            mCertificate = aCert;
            mCRLs = aCRLs == null ? new ECRL[0] : aCRLs;
            mOCSPResponses = aOCSPResponses == null ? new EBasicOCSPResponse[0] : aOCSPResponses;
        }

        public ECertificate getCertificate() {
            return mCertificate;
        }

        public ECRL[] getCRLs() {
            return mCRLs;
        }

        public EBasicOCSPResponse[] getOCSPResponses() {
            return mOCSPResponses;
        }
    }

    private final boolean mAdvanced;
    private final CertificateStatusInfo mStatusInfo;

    /** aAdvanced: the entries cover the whole validated path, not only the certificate itself. */
    public CertRevocationInfoFinder(boolean aAdvanced) {
        mAdvanced = aAdvanced;
        mStatusInfo = null;
    }

    /** Over the whole path of a validation already made (used when getCertRevRefs is given none). */
    public CertRevocationInfoFinder(CertificateStatusInfo aCSI) {
        mAdvanced = true;
        mStatusInfo = aCSI;
    }

    /** Validates aCert at aValidationTime under P_CERT_VALIDATION_POLICY (else the default of P_CERT_VALIDATION_POLICIES). */
    public CertificateStatusInfo validateCertificate(ECertificate aCert, Map<String, Object> aParams, Calendar aValidationTime)
            throws CMSSignatureException {
        Object policy = aParams.get(AllEParameters.P_CERT_VALIDATION_POLICY);
        if (policy == null && aParams.get(AllEParameters.P_CERT_VALIDATION_POLICIES) != null) {
            policy = ((CertValidationPolicies) aParams.get(AllEParameters.P_CERT_VALIDATION_POLICIES)).getPolicy(null);
        }
        return CMSUtil.validateCertificate(aCert, policy, aValidationTime == null ? Calendar.getInstance() : aValidationTime);
    }

    /**
     * One entry per certificate of the validated path (the certificate first, its trusted root last): the CRLs
     * of its issuer that the validation used. The path's last certificate was not checked and gets none.
     */
    public List<CertRevocationInfo> getCertRevRefs(CertificateStatusInfo aCSI) throws CMSSignatureException {
        CertificateStatusInfo csi = aCSI != null ? aCSI : mStatusInfo;
        if (csi == null) {
            throw new NullParameterException("sertifika doğrulama sonucu (CertificateStatusInfo)");
        }
        List<ECertificate> path = csi.getCertificatePath();
        List<CertRevocationInfo> infos = new ArrayList<>();
        for (int i = 0; i < (mAdvanced ? path.size() : Math.min(1, path.size())); i++) {
            ECertificate cert = path.get(i);
            List<ECRL> crls = new ArrayList<>();
            for (ECRL crl : csi.getCRLs()) {
                if (i + 1 < path.size() && crl.asX509CRL().getIssuerX500Principal().equals(cert.asX509Certificate().getIssuerX500Principal())) {
                    crls.add(crl);
                }
            }
            // The validation checks revocation with CRLs only: no OCSP responses to give.
            infos.add(new CertRevocationInfo(cert, crls.toArray(new ECRL[0]), new EBasicOCSPResponse[0]));
        }
        return infos;
    }
}

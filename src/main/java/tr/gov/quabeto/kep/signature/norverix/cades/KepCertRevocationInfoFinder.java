/*
 * Picks which revocation evidence to keep for each certificate when building signature revocation
 * data: the signer certificate keeps OCSP responses, and other certificates keep CRLs when they
 * have them. Certificate lists come from validating a certificate at the signing time and reading
 * its revocation references, failing unless the status is VALID. The signer and timestamp lists
 * are then merged and filtered entry by entry through getCertRevocationInfo.
 */
package tr.gov.quabeto.kep.signature.norverix.cades;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.EBasicOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETimeStampToken;
import tr.gov.norverix.uekae.esya.api.asn.profile.TurkishESigProfile;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class KepCertRevocationInfoFinder extends CertRevocationInfoFinder {

    public KepCertRevocationInfoFinder(boolean gelismis){
        super(gelismis);
    }

    public KepCertRevocationInfoFinder(CertificateStatusInfo aCSI) {
        super(aCSI);
    }

    /**
     * Keeps one kind of evidence. With forceOCSP true and at least one OCSP response, CRLs are
     * dropped: 1 CRL and 2 responses give 0 CRLs and 2 responses. Otherwise CRLs win when present:
     * forceOCSP false with 1 CRL and 2 responses gives 1 CRL and 0 responses; with no CRLs both
     * arrays pass through unchanged, so a null array can reach the result.
     */
    public CertRevocationInfoFinder.CertRevocationInfo getCertRevocationInfo(
            ECertificate aCert, ECRL[] aCRLs, EBasicOCSPResponse[] aOCSPResp, boolean forceOCSP) {
        if (aOCSPResp == null || aOCSPResp.length == 0 || !forceOCSP) {
            if (aCRLs == null || aCRLs.length == 0) {
                return new CertRevocationInfoFinder.CertRevocationInfo(aCert, aCRLs, aOCSPResp);
            }
            return new CertRevocationInfoFinder.CertRevocationInfo(aCert, aCRLs, new EBasicOCSPResponse[0]);
        }
        return new CertRevocationInfoFinder.CertRevocationInfo(aCert, new ECRL[0], aOCSPResp);
    }

    public static List<CertRevocationInfoFinder.CertRevocationInfo> mergeRevocationInfoList(
            List<CertRevocationInfoFinder.CertRevocationInfo> signerCertRevocationInfoList,
            List<CertRevocationInfoFinder.CertRevocationInfo> timestampCertRevocationInfoList,
            ECertificate signerCertificate,
            TurkishESigProfile turkishESigProfile) throws CMSSignatureException {

        // A fresh finder is built only to call the instance method getCertRevocationInfo; true is
        // passed to the gelismis constructor.
        KepCertRevocationInfoFinder certRevocationInfoFinder = new KepCertRevocationInfoFinder(true);

        // This appends into the caller's signer list, so that list must be modifiable and stays
        // changed after the call; duplicates are not removed.
        signerCertRevocationInfoList.addAll(timestampCertRevocationInfoList);

        // Entries whose certificate equals signerCertificate are filtered with forceOCSP true,
        // after the P4_1 check that throws when the signer has no OCSP response; a null profile
        // skips that check. All other entries, including the timestamp chain, are filtered with
        // forceOCSP false, and the output order follows the merged input.
        List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList = new ArrayList<>();
        //merge
        for (CertRevocationInfoFinder.CertRevocationInfo certRevocationInfo : signerCertRevocationInfoList) {

            //imzalayan sertifasını bul
            if (certRevocationInfo.getCertificate().equals(signerCertificate)) {

                //p4 profilse
                if (turkishESigProfile != null && turkishESigProfile.equals(TurkishESigProfile.P4_1)) {
                    //imzalayan sertifikasının oscp kontrolü zorunluluğurnu ekile.

                    if (certRevocationInfo.getOCSPResponses() == null || certRevocationInfo.getOCSPResponses().length == 0)
                        throw new CMSSignatureException("P4 Profil'e göre Imzalayıcı sertifikasının OCSP ile sorgulanaması gerekiyor.");
                }

                //imzalayanSertifika olduğu için forceOCSP = true
                certRevocationInfoList.add(certRevocationInfoFinder.getCertRevocationInfo(
                        certRevocationInfo.getCertificate(), certRevocationInfo.getCRLs(), certRevocationInfo.getOCSPResponses(), true
                ));
            } else {
                //forceOCSP = false
                certRevocationInfoList.add(certRevocationInfoFinder.getCertRevocationInfo(
                        certRevocationInfo.getCertificate(), certRevocationInfo.getCRLs(), certRevocationInfo.getOCSPResponses(), false
                ));
            }
        }

        return certRevocationInfoList;
    }

    public static List<CertRevocationInfoFinder.CertRevocationInfo> getTimestampCertRevocationInfoList(
            ETimeStampToken eTimeStampToken, Calendar signingTime, Map<String, Object> mParams) throws ESYAException, CMSSignatureException {

        // Delegates to the general method with the token's TSA certificate, so the timestamp
        // authority is validated at the same signingTime.
        return getCertificateRevocationInfoList(
                eTimeStampToken.getTSACertificate(), signingTime, mParams
        );
    }

    public static List<CertRevocationInfoFinder.CertRevocationInfo> getCertificateRevocationInfoList(
            ECertificate certificate, Calendar signingTime, Map<String, Object> mParams) throws CMSSignatureException {

        //sertifika doğrulanır
        KepCertRevocationInfoFinder certRevocationInfoFinder = new KepCertRevocationInfoFinder(true);
        CertificateStatusInfo certificateStatusInfo = certRevocationInfoFinder.validateCertificate(
                certificate, mParams, signingTime
        );

        //sertifikanın iptal bilgileri alınıyor
        List<CertRevocationInfoFinder.CertRevocationInfo> signerCertRevocationInfoList = certRevocationInfoFinder.getCertRevRefs(certificateStatusInfo);
        // Revocation references are read before this check, but a non-VALID status discards them
        // and throws with the certificate subject and the full status text.
        if (!certificateStatusInfo.getCertificateStatus().equals(CertificateStatus.VALID)) {
            throw new CMSSignatureException("Sertifika doğrulama işlemi başarısız. Sertifika: "
                    + certificate.getSubject().stringValue() + " Doğrulama sonucu: "
                    + certificateStatusInfo.toString());
        }

        return signerCertRevocationInfoList;
    }
}

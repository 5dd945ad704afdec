/*
 * Validates a single certificate under the policy supplied by AbstractNorverixConfig. Each call
 * builds a fresh ESYA ValidationSystem, sets its base time to the requested moment and returns the
 * resulting status info. main checks one certificate file and prints its first OCSP response info.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateValidation;
import tr.gov.norverix.uekae.esya.api.certificate.validation.ValidationSystem;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class CertificateVerifier extends AbstractNorverixConfig {
    public CertificateVerifier(KepNorverixApiConfig kepNorverixApiConfig) throws FileNotFoundException, ESYAException {
        super(kepNorverixApiConfig);
    }

    /**
     * Validates the certificate as of the current time.
     */
    public CertificateStatusInfo validate(ECertificate certificate) throws ESYAException, FileNotFoundException {
        return validate(certificate, Calendar.getInstance());
    }


    /**
     * A new ValidationSystem per call keeps the base time of one call from affecting another;
     * passing a past Calendar checks the certificate as it stood at that moment.
     */
    public CertificateStatusInfo validate(ECertificate certificate, Calendar validationTime) throws ESYAException, FileNotFoundException {
        ValidationSystem vs = CertificateValidation.createValidationSystem(getPolicy());
        vs.setBaseValidationTime(validationTime);
        return CertificateValidation.validateCertificate(vs, certificate);
    }

    /**
     * get(0) throws when the validation produced no OCSP response info.
     */
    public static void main(String[] args) throws IOException, ESYAException {
        ECertificate certificate = new ECertificate(new File("D:/kep.cer"));
        CertificateVerifier certificateVerifier = new CertificateVerifier(SignatureModule.getInstance().getKepNorverixApiConfig());
        System.out.println(certificateVerifier.validate(certificate).getOCSPResponseInfoList().get(0));
    }
}

// Replaces TrustedCertificateFinderFromFileSystem of the e-signature API's certificate
// validation: trusted root certificates from a directory.
package tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.trusted;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.CertificateFinder;
import tr.gov.norverix.uekae.esya.api.common.util.PathUtil;

/**
 * Trusts every certificate in the files of the directory named by parameter "dizin" (DER or PEM,
 * one or more per file; subdirectories are not read). Files that hold no certificate are skipped.
 */
public class TrustedCertificateFinderFromFileSystem extends CertificateFinder {
    private static final Logger LOGGER = Logger.getLogger(TrustedCertificateFinderFromFileSystem.class);

    @Override
    protected List<ECertificate> _findCertificate(ECertificate aBaseCertificate) {
        List<ECertificate> certificates = new ArrayList<>();
        String dizin = mParameters.getParameterAsString("dizin");
        File[] files = dizin == null ? null : new File(PathUtil.getRawPath(dizin)).listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                certificates.addAll(readCertificates(file));
            }
        }
        return certificates;
    }

    /** The certificates in a file (DER, PEM or PKCS#7); none when the file holds no certificate. */
    static List<ECertificate> readCertificates(File aFile) {
        List<ECertificate> certificates = new ArrayList<>();
        try (InputStream in = new FileInputStream(aFile)) {
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                certificates.add(new ECertificate(c.getEncoded()));
            }
        } catch (Exception e) {
            LOGGER.debug("Not a certificate file: " + aFile + ": " + e.getMessage());
        }
        return certificates;
    }
}

// Replaces TrustedCertificateFinderFromECertStore of the e-signature API's certificate
// validation: trusted root certificates from a store file. The store format is this
// replacement's own.
package tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.trusted;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.CertificateFinder;
import tr.gov.norverix.uekae.esya.api.common.util.PathUtil;

/**
 * Trusts every certificate of the store file named by parameter "storepath". The store is a file
 * of certificates: concatenated PEM or DER certificates, or a PKCS#7 certificate bundle.
 */
public class TrustedCertificateFinderFromECertStore extends CertificateFinder {

    @Override
    protected List<ECertificate> _findCertificate(ECertificate aBaseCertificate) {
        String storePath = mParameters.getParameterAsString("storepath");
        return storePath == null ? new ArrayList<>()
                : TrustedCertificateFinderFromFileSystem.readCertificates(new File(PathUtil.getRawPath(storePath)));
    }
}

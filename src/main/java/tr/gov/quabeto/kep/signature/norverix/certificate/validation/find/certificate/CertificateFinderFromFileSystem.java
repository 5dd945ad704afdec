/*
 * Supplies certificates to the validation library by parsing every file in the directory named by
 * the "dosyayolu" parameter, creating that directory first when it is absent. The base certificate
 * is not used as a filter, so the whole directory is returned and matching is left to the caller.
 */
package tr.gov.quabeto.kep.signature.norverix.certificate.validation.find.certificate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tr.gov.quabeto.kep.signature.norverix.tools.FilePathUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.CertificateFinder;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class CertificateFinderFromFileSystem extends CertificateFinder {

    @Override
    protected List<ECertificate> _findCertificate(ECertificate baseCertificate) {
        List<ECertificate> certificateList = new ArrayList<>();
        try {
            String dosyaYolu = mParameters.getParameterAsString("dosyayolu");
            dosyaYolu = FilePathUtils.getRawFilePath(dosyaYolu);
            // kök dizin oluşturulsun varsa hata vermesin
            File rootFilePath = new File(dosyaYolu);
            if (!rootFilePath.exists()) {
                rootFilePath.mkdirs();
            }

            // When the path is not a directory, listFiles returns null; the outer catch absorbs
            // the resulting exception and an empty list is returned.
            for (File file : rootFilePath.listFiles()) {
                try {
                    certificateList.add(new ECertificate(file));
                } catch (IOException | ESYAException e) {
                }
            }
        }catch (Exception e){
        }
        return certificateList;
    }

}

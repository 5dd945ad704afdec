/*
 * Supplies CRLs to the validation library by parsing every file in the directory named by the
 * "dosyayolu" parameter, creating that directory when it is absent; the certificate argument does
 * not narrow the result.
 */
package tr.gov.quabeto.kep.signature.norverix.certificate.validation.find.crl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tr.gov.quabeto.kep.signature.norverix.tools.FilePathUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.crl.CRLFinder;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class CRLFinderFromFileSystem extends CRLFinder {

    @Override
    protected List<ECRL> _findCRL(ECertificate eCertificate) throws ESYAException {
        List<ECRL> crlList = new ArrayList<>();
        try {
            String dosyaYolu = mParameters.getParameterAsString("dosyayolu");
            dosyaYolu = FilePathUtils.getRawFilePath(dosyaYolu);
            // kök dizin oluşturulsun varsa hata vermesin
            File rootFilePath = new File(dosyaYolu);
            if (!rootFilePath.exists()) {
                rootFilePath.mkdirs();
            }

            // Only an IOException skips a single file; any other exception, including the one from
            // a null listFiles result, reaches the outer catch and ends the scan with the CRLs
            // read so far.
            for (File file : rootFilePath.listFiles()) {
                try {
                    crlList.add(new ECRL(file));
                } catch (IOException e) {
                }
            }
        }catch (Exception e){
        }
        return crlList;
    }

}

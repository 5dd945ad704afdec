/*
 * Stores a CRL in the "dosyayolu" directory under a name derived from its content: the hex SHA-256
 * digest of its DER encoding plus ".crl", so saving the same CRL twice writes one file. I/O
 * failures are rethrown as ESYAException.
 */
package tr.gov.quabeto.kep.signature.norverix.certificate.validation.save;

import java.io.File;
import java.io.IOException;

import tr.gov.quabeto.kep.signature.norverix.tools.FilePathUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.certificate.validation.save.CRLSaver;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.util.DigestUtil;
import tr.gov.norverix.uekae.esya.api.smartcard.pin.HexConverter;
import tr.gov.norverix.uekae.esya.asn.util.AsnIO;

public class FileSystemCRLSaver extends CRLSaver {

    @Override
    protected void _addCRL(ECRL ecrl) throws ESYAException {
        try {
            String dosyaYolu = mParameters.getParameterAsString("dosyayolu");
            dosyaYolu = FilePathUtils.getRawFilePath(dosyaYolu);
            byte[] data = ecrl.getEncoded();
            // SHA-256 gives 32 bytes, which become 64 hex characters, so every name is 68
            // characters long with the extension.
            String dosyaAdi = HexConverter.byteArrayToHexString(
                    DigestUtil.digest(DigestAlg.SHA256, data)) + ".crl";

            // Unlike the file-system finders, this method does not create the directory.
            File file = new File(dosyaYolu + File.separator + dosyaAdi);

            // .crl dosyası yoksa oluşturup crl'yi dosyaya yaz
            if (!file.exists()) {
                AsnIO.dosyayaz(ecrl.getEncoded(), file.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new ESYAException(e);
        }
    }
}

/*
 * Stores a certificate in the "dosyayolu" directory under the hex SHA-256 digest of its DER
 * encoding plus ".crt", the same naming scheme the CRL saver uses. An existing file with that name
 * is left untouched, so repeated saves of one certificate write once. I/O failures are rethrown as
 * ESYAException.
 */
package tr.gov.quabeto.kep.signature.norverix.certificate.validation.save;

import java.io.File;
import java.io.IOException;

import tr.gov.quabeto.kep.signature.norverix.tools.FilePathUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.save.CertificateSaver;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.util.DigestUtil;
import tr.gov.norverix.uekae.esya.api.smartcard.pin.HexConverter;
import tr.gov.norverix.uekae.esya.asn.util.AsnIO;

public class FileSystemCertificateSaver extends CertificateSaver {

    @Override
    protected void _addCertificate(ECertificate eCertificate) throws ESYAException {
        try {
            String dosyaYolu = mParameters.getParameterAsString("dosyayolu");
            dosyaYolu = FilePathUtils.getRawFilePath(dosyaYolu);
            byte[] data = eCertificate.getEncoded();
            // A 32-byte digest yields a 64-character hex name, so 64 + ".crt" gives 68 characters,
            // and identical encodings map to the same file.
            String dosyaAdi = HexConverter.byteArrayToHexString(
                    DigestUtil.digest(DigestAlg.SHA256, data)) + ".crt";

            File file = new File(dosyaYolu + File.separator + dosyaAdi);

            // .crt dosyası yoksa oluşturup sertifikayı dosyaya yaz
            if (!file.exists()) {
                AsnIO.dosyayaz(eCertificate.getEncoded(), file.getAbsolutePath());
            }
        }catch (IOException e)
        {
            throw new ESYAException(e);
        }
    }
}

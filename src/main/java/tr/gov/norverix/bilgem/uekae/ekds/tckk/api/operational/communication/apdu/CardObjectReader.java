/*
 * Reads fixed files held directly under the master file. Each method first selects FID_MF, which
 * the base class skips when it is already current, then reads one file. DIR, GDO and VGN bytes are
 * decoded into their model objects, and the other files are returned as raw bytes.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.DIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.GDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.VGN;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICardObjectReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;

public class CardObjectReader extends BaseApduCommands implements ICardObjectReader {

    public CardObjectReader(IServiceContainer serviceContainer) throws TCKKAPIException {

        super(serviceContainer);
    }

    @Override
    public DIR readDIR() throws TCKKAPIException {

        try {
            // Selecting MF first puts the read under the master file even when another helper left
            // a different application current on the shared commander.
            selectApplication(TCKKAddress.FID_MF);

            byte[] dirBytes = readFile(TCKKAddress.FID_DIR);

            DIR dir = new DIR();

            dir.decode(dirBytes);

            return dir;


        } catch (TCKKDataModelException e) {

            // Only decode failures become Asn1Exception; selection and read errors are already
            // TCKKAPIException and pass through unchanged.
            throw new TCKKAPIException(TCKKAPIError.Asn1Exception, e);
        }
    }

    @Override
    public GDO readGDO() throws TCKKAPIException {

        try {
            selectApplication(TCKKAddress.FID_MF);

            byte[] gdoBytes = readFile(TCKKAddress.FID_GDO);

            GDO gdo = new GDO();

            gdo.decode(gdoBytes);

            return gdo;

        } catch (TCKKDataModelException e) {

            throw new TCKKAPIException(TCKKAPIError.Asn1Exception, e);
        }
    }

    @Override
    public byte[] readCVC() throws TCKKAPIException {

        selectApplication(TCKKAddress.FID_MF);
        // Returns raw bytes with no decoding, so no Asn1Exception can arise here.
        return readFile(TCKKAddress.FID_CVC);
    }

    @Override
    public byte[] readKartYayinciSertifikasi() throws TCKKAPIException {


        selectApplication(TCKKAddress.FID_MF);
        // Reads the same file as CertificateReader.readKartYayinciCertificate, but without that
        // method's wrapping of other exception types.
        return readFile(TCKKAddress.FID_KYS);
    }

    @Override
    public VGN readVGN() throws TCKKAPIException {

        try{

            selectApplication(TCKKAddress.FID_MF);

            byte[] vgnBytes = readFile(TCKKAddress.FID_VGN);

            VGN vgn = new VGN();

            vgn.decode(vgnBytes);

            return vgn;

        } catch(TCKKDataModelException e) {

            throw new TCKKAPIException(TCKKAPIError.Asn1Exception, e);
        }
    }

    @Override
    public byte[] readCACVC() throws TCKKAPIException {

        selectApplication(TCKKAddress.FID_MF);
        return readFile(TCKKAddress.FID_SMCVC);
    }
}

/*
 * Reads identity fields from the card and decodes them into model objects. Each single-field
 * reader selects an application path, reads one file with readFile and hands the bytes to the
 * model's decode. A TCKKDataModelException from decoding is rethrown as a TCKKAPIException with
 * Asn1Exception, while card errors from selection or reading pass through as thrown.
 * readTckkKimlikBilgisi calls three of these readers in turn and collects whatever succeeds into
 * one TCKKKimlikBilgisi.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import org.apache.log4j.Logger;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.RustMesaji;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.AdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.KartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.TCKKKimlikBilgisi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.TCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IPersonalInfoReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;

public class PersonalInfoReader extends BaseApduCommands implements IPersonalInfoReader {
    private final static Logger LOGGER = Logger.getLogger(PersonalInfoReader.class);

    public PersonalInfoReader(IServiceContainer serviceContainer) throws TCKKAPIException {
        super(serviceContainer);
    }

    @Override
    public TCKimlikNumarasi readTCKimlikNumarasi() throws TCKKAPIException {
        try {
            // Selection is repeated in every reader rather than assumed from an earlier call, so
            // the readers can be called alone or in any order.
            selectApplication(TCKKAddress.FID_TCKKEK, TCKKAddress.FID_TCKKKB);
            byte[] data = readFile(TCKKAddress.FID_VG1);
            TCKimlikNumarasi tckimlikNumarasi = new TCKimlikNumarasi();
            tckimlikNumarasi.decode(data);
            return tckimlikNumarasi;
        } catch (TCKKDataModelException e) {
            throw new TCKKAPIException(TCKKAPIError.Asn1Exception, e);
        }
    }

    @Override
    public AdiVeSoyadi readAdiVeSoyadi() throws TCKKAPIException {
        try {
            selectApplication(TCKKAddress.FID_TCKKEK, TCKKAddress.FID_TCKKKB);
            byte[] data = readFile(TCKKAddress.FID_VG2);
            AdiVeSoyadi adiVeSoyadi = new AdiVeSoyadi();
            adiVeSoyadi.decode(data);
            return adiVeSoyadi;
        } catch (TCKKDataModelException e) {
            throw new TCKKAPIException(TCKKAPIError.Asn1Exception, e);
        }
    }

    @Override
    public KartSeriNumarasi readKartSeriNumarasi() throws TCKKAPIException {

        try {
            selectApplication(TCKKAddress.FID_TCKKEK, TCKKAddress.FID_TCKKKB);
            byte[] data = readFile(TCKKAddress.FID_VG11);
            KartSeriNumarasi kartSeriNumarasi = new KartSeriNumarasi();
            kartSeriNumarasi.decode(data);
            return kartSeriNumarasi;
        } catch (TCKKDataModelException e) {
            throw new TCKKAPIException(TCKKAPIError.Asn1Exception, e);
        }
    }

    @Override
    public RustMesaji readRustMesaji() throws TCKKAPIException {

        try {
            // Unlike the three readers above, this one goes to FID_TCKKDB instead of FID_TCKKKB
            // and uses selectApplicationWithRole; StatusUpdater writes the same FID_VG52 file
            // after a plain selectApplication.
            selectApplicationWithRole(TCKKAddress.FID_TCKKEK, TCKKAddress.FID_TCKKDB);
            byte[] data = readFile(TCKKAddress.FID_VG52);
            RustMesaji rustMesaji = new RustMesaji();
            rustMesaji.decode(data);
            return rustMesaji;
        } catch (TCKKDataModelException e) {
            throw new TCKKAPIException(TCKKAPIError.Asn1Exception, e);
        }
    }

    /**
     * Each read sits in its own try, so a failure on one field is logged and leaves that setter
     * uncalled while the remaining reads still run, and no TCKKAPIException reaches the caller.
     * For example, if decoding FID_VG2 fails, the result carries a TCKimlikNumarasi and a
     * KartSeriNumarasi but no AdiVeSoyadi, so callers must check each field. readRustMesaji is not
     * part of this result.
     */
    public TCKKKimlikBilgisi readTckkKimlikBilgisi() {
        TCKKKimlikBilgisi kimlikBilgisi = new TCKKKimlikBilgisi();

        try {
            kimlikBilgisi.setTcKimlikNumarasi(readTCKimlikNumarasi());
        } catch (TCKKAPIException e) {
            LOGGER.error(e.getMessage(), e);
        }

        try {
            kimlikBilgisi.setAdiVeSoyadi(readAdiVeSoyadi());
        } catch (TCKKAPIException e) {
            LOGGER.error(e.getMessage(), e);
        }
        try {
            kimlikBilgisi.setKartSeriNumarasi(readKartSeriNumarasi());
        } catch (TCKKAPIException e) {
            LOGGER.error(e.getMessage(), e);
        }

        return kimlikBilgisi;
    }

}

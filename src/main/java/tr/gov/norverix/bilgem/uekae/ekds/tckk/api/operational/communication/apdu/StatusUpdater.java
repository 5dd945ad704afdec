/*
 * Writes status data to the card: each method builds a model object, encodes it to bytes, selects
 * FID_TCKKEK then FID_TCKKDB, and writes the bytes to one file with updateBinary. Encoding happens
 * before any selection, so a TCKKDataModelException means no command reached the card. That
 * exception is rethrown as a TCKKAPIException with CardFileUpdateException, and card errors from
 * selection or writing pass through as thrown.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.Rust;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.BiyometrikHataSayaci;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.KisiselMesaj;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.RustMesaji;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IStatusUpdater;

public class StatusUpdater extends BaseApduCommands implements IStatusUpdater {
    public StatusUpdater(IServiceContainer serviceContainer) throws TCKKAPIException {
        super(serviceContainer);
    }

    @Override
    public void updateKisiselMesaj(String mesaj) throws TCKKAPIException {
        try {
            byte[] encodedKisiselMesaj = new KisiselMesaj(
                    mesaj
            ).encode();

            selectApplication(TCKKAddress.FID_TCKKEK, TCKKAddress.FID_TCKKDB);
            // The file content is replaced by the encoded message; the text is passed to
            // KisiselMesaj as given, with no null or length check in this method.
            updateBinary(TCKKAddress.FID_VG51, encodedKisiselMesaj);
        } catch (TCKKDataModelException e) {
            throw new TCKKAPIException(TCKKAPIError.CardFileUpdateException, e);
        }

    }

    @Override
    public void updateRustMesaji() throws TCKKAPIException {
        try {
            // The value written is fixed to Rust.RESIT and takes no input;
            // PersonalInfoReader.readRustMesaji reads the same FID_VG52 file back.
            byte[] encodedRustMesaji = new RustMesaji(
                    Rust.RESIT
            ).encode();

            selectApplication(TCKKAddress.FID_TCKKEK, TCKKAddress.FID_TCKKDB);
            updateBinary(TCKKAddress.FID_VG52, encodedRustMesaji);
        } catch (TCKKDataModelException e) {
            throw new TCKKAPIException(TCKKAPIError.CardFileUpdateException, e);
        }

    }

    @Override
    public void resetBiyometrikHataSayaci() throws TCKKAPIException {
        try {

            // Resetting means writing a freshly encoded counter of 0 into FID_VG53, not sending a
            // dedicated reset command.
            byte[] encodedBiometrikHataSayaci = new BiyometrikHataSayaci(
                    0
            ).encode();

            // FID_TCKKDB sits under FID_TCKKEK, as for the two methods above.
            selectApplication(TCKKAddress.FID_TCKKEK, TCKKAddress.FID_TCKKDB);
            updateBinary(TCKKAddress.FID_VG53, encodedBiometrikHataSayaci);
        } catch (TCKKDataModelException e) {
            throw new TCKKAPIException(TCKKAPIError.CardFileUpdateException, e);
        }

    }
}

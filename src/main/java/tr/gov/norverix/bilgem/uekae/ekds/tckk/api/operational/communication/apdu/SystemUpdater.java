/*
 * Changes or unblocks the stored codes: each method selects FID_MF, turns the strings into ASCII
 * bytes and calls changePin, or unlockPin on the commander for the PUK-based reset, using
 * reference 1 for the PIN and 2 for the PUK. Every card call sits in a catch of Exception that
 * rethrows a TCKKAPIException unchanged and wraps anything else as GeneralException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemUpdater;

public class SystemUpdater extends BaseApduCommands implements ISystemUpdater {
    public SystemUpdater(IServiceContainer serviceContainer) {
        super(serviceContainer);
    }

    @Override
    public void changeKimlikPinWithPuk(String puk, String newPin) throws TCKKAPIException {
        // Only the PUK is checked, and outside the try; a null newPin fails in getBytes and, being
        // a NullPointerException, comes out wrapped as GeneralException.
        if (puk == null || puk.isEmpty()) {
            throw new TCKKAPIException(TCKKAPIError.NullValueException, "Puk değeri boş.");
        }
        try {
            selectApplication(TCKKAddress.FID_MF);
            // Reference 2 is given with the PUK bytes and reference 1 with the new PIN bytes.
            super.getTckkCommander().unlockPin((byte) 2, puk.getBytes("ASCII"), (byte) 1, newPin.getBytes("ASCII"), true);
        } catch (Exception e) {
            // A TCKKAPIException from the card is rethrown unchanged, as in the other methods.
            if (e instanceof TCKKAPIException)
                throw (TCKKAPIException) e;

            throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
        }
    }

    @Override
    public void changeKimlikPin(String oldPin, String newPin) throws TCKKAPIException {
        try {
            // Only the new value is checked; a null oldPin fails in getBytes and comes back as
            // GeneralException rather than NullValueException.
            if (newPin == null || newPin.isEmpty()) {
                throw new TCKKAPIException(TCKKAPIError.NullValueException, "Yeni pin değeri boş.");
            }
            selectApplication(TCKKAddress.FID_MF);
            changePin((byte) 1, oldPin.getBytes("ASCII"), newPin.getBytes("ASCII"), true);
        } catch (Exception e) {
            if (e instanceof TCKKAPIException)
                throw (TCKKAPIException) e;

            throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
        }
    }

    @Override
    public void changeKimlikPuk(String oldPuk, String newPuk) throws TCKKAPIException {
        try {
            if (newPuk == null || newPuk.isEmpty()) {
                throw new TCKKAPIException(TCKKAPIError.NullValueException, "Yeni puk değeri boş.");
            }
            selectApplication(TCKKAddress.FID_MF);
            changePin((byte) 2, oldPuk.getBytes("ASCII"), newPuk.getBytes("ASCII"), true);
        } catch (Exception e) {
            if (e instanceof TCKKAPIException)
                throw (TCKKAPIException) e;

            throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
        }
    }

    @Override
    public void changeKimlikPuk(String newPuk) throws TCKKAPIException {
        try {
            if (newPuk == null || newPuk.isEmpty()) {
                throw new TCKKAPIException(TCKKAPIError.NullValueException, "Yeni puk değeri boş.");
            }
            selectApplication(TCKKAddress.FID_MF);
            // This overload sends null in place of the old PUK bytes, leaving changePin to handle
            // a change with no old value.
            changePin((byte) 2, null, newPuk.getBytes("ASCII"), true);
        } catch (Exception e) {
            if (e instanceof TCKKAPIException)
                throw (TCKKAPIException) e;

            throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
        }
    }
}

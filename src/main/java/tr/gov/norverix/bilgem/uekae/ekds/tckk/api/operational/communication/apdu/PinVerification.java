/*
 * Verifies the PIN or PUK against the card: each method selects FID_MF and then calls the
 * inherited verifyPin with reference 1 for the PIN or 2 for the PUK, sending the string as ASCII
 * bytes. The methods return true whenever verifyPin returns without throwing, since its outcome is
 * otherwise ignored.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import java.io.UnsupportedEncodingException;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IPinVerification;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;

public class PinVerification extends AuthHandler implements IPinVerification {
    public PinVerification(IServiceContainer serviceContainer) {
        super(serviceContainer);
    }

    @Override
    public boolean verifyKimlikPin(String pin) throws TCKKAPIException {
        try {
            //Pin değeri boş olamaz
            if (pin == null || pin.isEmpty()) {
                // The empty check runs before selection, so a null or empty PIN sends nothing to
                // the card; this TCKKAPIException is not caught by the encoding handler below and
                // leaves unchanged.
                throw new TCKKAPIException(TCKKAPIError.NullValueException, "Pin değeri boş.");
            }
            selectApplication(TCKKAddress.FID_MF);
            super.verifyPin((byte) 1, pin.getBytes("ASCII"), true);
            return true;
        } catch (UnsupportedEncodingException e) {
            throw new TCKKAPIException(TCKKAPIError.UnsupportedEncodingException, e);
        }
    }

    @Override
    public boolean verifyKimlikPuk(String puk) throws TCKKAPIException {
        try {
            //Puk değeri boş olamaz
            if (puk == null || puk.isEmpty()) {
                throw new TCKKAPIException(TCKKAPIError.NullValueException, "Puk değeri boş.");
            }
            selectApplication(TCKKAddress.FID_MF);
            super.verifyPin((byte) 2, puk.getBytes("ASCII"), true);
            return true;
        } catch (UnsupportedEncodingException e) {
            throw new TCKKAPIException(TCKKAPIError.UnsupportedEncodingException, e);
        }

    }

    @Override
    public boolean verifyKimlikPin() throws TCKKAPIException {
        selectApplication(TCKKAddress.FID_MF);
        // No PIN bytes are passed here; how the PIN is obtained is left to the AuthHandler
        // overload.
        super.verifyPin((byte) 1, true);
        return true;
    }
}

// Replaces the e-signature API's hex helper (api.smartcard.pin.HexConverter): lower-case hex, used for file names.
package tr.gov.norverix.uekae.esya.api.smartcard.pin;

import org.bouncycastle.util.encoders.Hex;

public class HexConverter {

    private HexConverter() {
    }

    public static String byteArrayToHexString(byte[] aBytes) {
        return Hex.toHexString(aBytes);
    }
}

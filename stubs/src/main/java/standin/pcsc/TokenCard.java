// Stand-in for a signature card whose PKCS#11 driver is stood in by SoftHSM2: the card shows its ATR
// (standin.pcsc.reader.<id>.atr, hex; default an AKIS ATR) and is reached only through PKCS#11, so it
// refuses every APDU (SW 6D00, instruction not supported). Put it in a reader whose name contains the
// SoftHSM2 slot's description, so that SmartCardOp.getSlotIndex finds the slot.
package standin.pcsc;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import org.bouncycastle.util.encoders.Hex;

public class TokenCard extends StandinCard {

    public static final String AKIS_ATR = "3B9F978131FE4580655443D3228231C073F621808105D3";

    public TokenCard(String aReaderId) {
        super(aReaderId);
        setATR(Hex.decode(property("atr", AKIS_ATR)));
    }

    @Override
    protected ResponseAPDU process(int aChannel, CommandAPDU aCommand) {
        return new ResponseAPDU(new byte[] {(byte) 0x6D, 0x00});
    }
}

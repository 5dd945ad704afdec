// Replaces the e-ID card command library's link to the card: sends command APDUs and reader control
// commands (PC/SC part 10, for the PIN pad) and closes the card.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public interface ICommandTransmitter {

    ResponseAPDU transmit(CommandAPDU command) throws CardException;

    byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException;

    void closeCardTerminal() throws CardException;
}

// Replaces the e-ID card command library's PC/SC link: a card in a javax.smartcardio reader.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class CommandTransmitterPCSC implements ICommandTransmitter {

    private final Card card;

    private final CardChannel channel;

    private final boolean exclusive;

    /**
     * Connects to the card in the reader (any protocol); exclusive keeps other applications off the card
     * until closeCardTerminal.
     */
    public CommandTransmitterPCSC(CardTerminal terminal, boolean exclusive) throws CardException {
        this.card = terminal.connect("*");
        this.exclusive = exclusive;
        if (exclusive) {
            card.beginExclusive();
        }
        channel = card.getBasicChannel();
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardException {
        return channel.transmit(command);
    }

    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        return card.transmitControlCommand(controlCode, command);
    }

    /** Ends the session and resets the card, so a verified PIN no longer counts. */
    @Override
    public void closeCardTerminal() throws CardException {
        if (exclusive) {
            card.endExclusive();
        }
        card.disconnect(true);
    }
}

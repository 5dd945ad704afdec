// Stand-in for a smart card: a logical channel of a StandinCard; it hands every APDU to the card.
package standin.pcsc;

import java.nio.ByteBuffer;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public final class StandinChannel extends CardChannel {

    private final StandinCard card;

    private final int number;

    StandinChannel(StandinCard aCard, int aNumber) {
        card = aCard;
        number = aNumber;
    }

    @Override
    public Card getCard() {
        return card;
    }

    @Override
    public int getChannelNumber() {
        return number;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU aCommand) throws CardException {
        // A MANAGE CHANNEL command goes on to the card here, unlike javax.smartcardio, where
        // transmit throws IllegalArgumentException for it.
        return card.transmit(number, aCommand);
    }

    @Override
    public int transmit(ByteBuffer aCommand, ByteBuffer aResponse) throws CardException {
        byte[] command = new byte[aCommand.remaining()];
        aCommand.get(command);
        byte[] response = transmit(new CommandAPDU(command)).getBytes();
        aResponse.put(response);
        return response.length;
    }

    @Override
    public void close() throws CardException {
        throw new IllegalStateException("The basic channel cannot be closed");
    }
}

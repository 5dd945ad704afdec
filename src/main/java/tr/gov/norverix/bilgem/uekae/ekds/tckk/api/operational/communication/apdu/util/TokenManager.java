/*
 * Static helpers that find terminals through the default javax.smartcardio TerminalFactory and
 * open card connections or command transmitters on them. Each call fetches a fresh terminal list,
 * so slot positions follow the current system order. getCardTerminal(int), getSlotId and
 * getCommandTransmitter count slots from 1, while connect indexes the list from 0.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.util;

import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.CommandTransmitterPCSC;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;

public final class TokenManager {

    private TokenManager() {
    }


    /**
     * Connects with protocol T=1; a slotId of 0 opens the first listed terminal, and an index past
     * the end throws from List.get.
     */
    public static Card connect(int slotId) throws CardException {
        List<CardTerminal> terminals = getCardTerminalList();
        return terminals.get(slotId).connect("T=1");
    }

    public static CardTerminal getCardTerminal(String readerName) throws CardException {
        CardTerminal terminal = TerminalFactory.getDefault().terminals().getTerminal(readerName);
        if (terminal == null) {
            throw new CardException(readerName + " adlı terminal sistemde bulunamadı");
        }

        return terminal;
    }

    public static CardTerminal getCardTerminal(int slotId) throws CardException {
        // Subtracts one, so slot 1 maps to list index 0.
        CardTerminal terminal = getCardTerminalList().get(slotId - 1);
        if (terminal == null) {
            throw new CardException(slotId + " numaralı terminal sistemde bulunamadı");
        }
        return terminal;
    }

    public static List<CardTerminal> getCardTerminalList() throws CardException {
        return TerminalFactory.getDefault().terminals().list();
    }

    public static ICommandTransmitter getCommandTransmitter(int iSlotId, boolean exclusive) throws CardException {
        // Numbers below 1 are rejected before any terminal lookup; for example, 0 throws
        // CardException here.
        if (iSlotId > 0) //slotId 1 baslasin istedik
            return new CommandTransmitterPCSC(getCardTerminal(iSlotId), exclusive);
        else
            throw new CardException("Geçersiz slot numarası: " + iSlotId);
    }

    public static int getSlotId(String readerName) throws CardException {
        // Returns the 1-based position of the first terminal whose name matches exactly; the
        // second listed terminal gives 2, and no match throws CardException.
        int slotId = 0;
        for (CardTerminal terminal : getCardTerminalList()) {
            slotId++;
            if (terminal.getName().equals(readerName)) {
                return slotId;
            }
        }
        throw new CardException(readerName + " adlı terminal sistemde bulunamadı");
    }


    public static boolean isCardPresent(int slot) throws CardException {

        return getCardTerminal(slot).isCardPresent();
    }

}

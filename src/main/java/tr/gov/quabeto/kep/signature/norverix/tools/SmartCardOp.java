/*
 * Maps the smart card sitting in a reader to a card type and a PKCS#11 slot. The card's ATR is
 * read over javax.smartcardio and hex-encoded, then matched against the ATR hashes of the known
 * CardType templates. The type found this way opens a P11SmartCard, and its slot descriptions are
 * compared with the reader name to find the slot. Only readers with a card present are considered.
 * The single-reader, first-reader and all-reader entry points all follow this ATR-then-slot order,
 * because the slot lookup needs the type.
 */
package tr.gov.quabeto.kep.signature.norverix.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Hex;

import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.Application;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.P11SmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

/**
 * <p>NORVERIX icin akilli kart islemlerinin yapildi sinif.</p>
 */
public final class SmartCardOp {

    private static final Logger LOGGER = Logger.getLogger(SmartCardOp.class);

    /**
     * Terminator that can pad PKCS#11 slot descriptions; text from the first such character onward
     * is cut off before names are compared.
     */
    public static final char NULL_CHAR = (char) 0;

    private SmartCardOp() { }

    /**
     * <p>Kart okuyucu listesini verir.</p>
     * 
     * @return terminal listesi
     * @throws CardException
     */
    public static List<CardTerminal> getCardTerminalList() throws CardException {
        TerminalFactory terminalFactory = TerminalFactory.getDefault();
        // Only readers that report a card present are listed, so no lookup built on this list ever
        // sees an empty reader.
        return terminalFactory.terminals().list(CardTerminals.State.CARD_PRESENT);
    }

    /**
     * <p>Aktif durumdaki bir akilli kartin ATR degerini verir</p>
     * 
     * @param terminalName
     */
    public static String getATRHashValue(String terminalName) throws CardException {

        List<CardTerminal> terminalList = getCardTerminalList();
        for (CardTerminal terminal : terminalList) {
            // Names are compared ignoring case; null is returned when no reader with that name
            // holds a card.
            if (terminal.getName().equalsIgnoreCase(terminalName)) {
                return getATRHashValue(terminal);
            }
        }
        return null;
    }

    /**
     * <p>Aktif durumdaki bir akilli kartin ATR degerini verir.</p>
     * 
     * @param terminal
     */
    public static String getATRHashValue(CardTerminal terminal)
            throws CardException {

        // The "*" argument lets the card use any protocol, and disconnect(true) resets the card
        // once the ATR is read, so the connection lasts only for this call.
        Card card = terminal.connect("*");
        ATR atrValue = card.getATR();
        card.disconnect(true);

        // Hex.encode gives lowercase digits, e.g. bytes 0xAB 0x01 become "ab01"; later matching
        // ignores case, so uppercase template hashes still match.
        return new String(Hex.encode(atrValue.getBytes()), StandardCharsets.UTF_8);
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first; masking with 0x0f drops the
     * sign extension of negative bytes, so byte -1 (0xFF) gives "ff".
     */
    public static String toHex(byte[] mData) {
        StringBuilder data = new StringBuilder();
        for (byte mByte : mData) {
            data.append(Integer.toHexString((mByte >> 4) & 0x0f));
            data.append(Integer.toHexString(mByte & 0x0f));
        }
        return data.toString();
    }  

    /**
     * Verilen kart okuyucu adina karsilik gelen slot indeksini belirler.
     *
     * @return slot indeksi, bulunamazsa -1
     * @throws PKCS11Exception
     * @throws IOException
     */
    public static long getSlotIndex(CardType aCardType, String aTerminalName) throws PKCS11Exception, IOException {
        // Each call opens a fresh P11SmartCard for the given card type, so the slots searched
        // depend on the type found from the ATR.
        P11SmartCard pkcs11 = new P11SmartCard(aCardType);
        long[] slotList = pkcs11.getSmartCard().getSlotList();

        for (long slot : slotList) {
            // String.trim already strips leading and trailing NULs along with spaces, since it
            // removes every character up to U+0020. The cut below handles a NUL inside the text,
            // e.g. "Reader A\0x" becomes "Reader A"; a NUL at index 0 is not cut.
            String str = String.valueOf(pkcs11.getSmartCard().getSlotInfo(slot).slotDescription).trim();
            if (str.indexOf(NULL_CHAR) > 0) {
                str = str.substring(0, str.indexOf(NULL_CHAR));
            }
            // Matching is by substring: the reader name must contain the slot description, and the
            // first slot that does wins; an empty description matches any name.
            if (aTerminalName.contains(str)) {
                return slot;
            }
        }

        // -1 means no slot description fits the reader name.
        return -1;
    }

    /**
     * Reverse of getSlotIndex: returns the cleaned description of the slot whose id equals slotId,
     * or null when the slot list has no such id.
     */
    public static String getTerminalName(CardType aCardType, long slotId) throws PKCS11Exception, IOException {
        P11SmartCard pkcs11 = new P11SmartCard(aCardType);
        long[] slotList = pkcs11.getSmartCard().getSlotList();

        for (long slot : slotList) {
            if (slot == slotId) {

                String str = String.valueOf(pkcs11.getSmartCard().getSlotInfo(slot).slotDescription).trim();
                if (str.indexOf(NULL_CHAR) > 0) {
                    str = str.substring(0, str.indexOf(NULL_CHAR));
                }

                return str;
            }
        }

        return null;
    }

    /**
     * Reads the ATR of the card in this reader and maps it to a type; an unmatched ATR yields
     * CardType.UNKNOWN.
     */
    public static CardType getSmartCardType(CardTerminal cardTerminal) throws CardException {
        String atrHex = getATRHashValue(cardTerminal);

        CardType cardType = getCardTypeFromATR(atrHex);

        cardType = cardType != null ? cardType : CardType.UNKNOWN;

        return cardType;
    }

    public static Pair<Long, CardType> getSlotAndCardType(CardTerminal cardTerminal)
            throws CardException, PKCS11Exception, IOException {

        CardType type = getSmartCardType(cardTerminal);
        // The type must be known before the slot, because the slot lookup opens the PKCS#11 card
        // for that type; slot is -1 when no description matches.
        Long slot = getSlotIndex(type, cardTerminal.getName());

        return new Pair<>(slot, type);
    }

    /**
     * <p>Ilk <i>bulunan</i> kartin slot ve tipini verir.</p>
     *  
     * @return slot ve tip (kart takili okuyucu yoksa null)
     * 
     * @throws CardException klasik exceptionlar
     * @throws PKCS11Exception klasik exceptionlar
     * @throws IOException klasik exceptionlar
     */
    public static Pair<Long, CardType> getSlotAndCardType() throws CardException, PKCS11Exception, IOException {
        List<CardTerminal> terminals = getCardTerminalList();

        // null, not an exception, signals that no reader holds a card.
        if (terminals == null || terminals.isEmpty()) {
            return null;
        } else {
            // Only the first card-present reader is used; any others are ignored.
            CardTerminal terminal = terminals.get(0);
            CardType type = getSmartCardType(terminal);
            Long slot = getSlotIndex(type, terminal.getName());
            return new Pair<>(slot, type);
        }
    }
   
    /**
     * Any failure, including reader enumeration, becomes a SmartCardException that keeps the
     * cause.
     */
    public static List<Pair<Long, CardType>> findCardTypesAndSlots() throws SmartCardException {
        try {
            List<CardTerminal> cardTerminalList = getCardTerminalList();

            return findCardTypesAndSlots(cardTerminalList);
        } catch (Exception e) {
            throw new SmartCardException("No Card Found", e);
        }
    }

    public static List<Pair<Long, CardType>> findCardTypesAndSlots(List<CardTerminal> cardTerminalList) throws SmartCardException {
        try {
            List<Pair<Long, CardType>> cardList = new ArrayList<>();

            // Result order follows the terminal list, one pair per reader; a failure on any reader
            // aborts the whole list instead of skipping that reader.
            for (CardTerminal cardTerminal : cardTerminalList) {
                Pair<Long, CardType> cardTypePair = getSlotAndCardType(cardTerminal);
                cardList.add(cardTypePair);
            }

            return cardList;
        } catch (Exception e) {
            throw new SmartCardException("No Card Found :" + e.getMessage(), e);
        }
    }

    /**
     * Searches only card types whose application equals the given one, skipping types with no
     * application; the first template ATR equal to mAtr, ignoring case, wins. Otherwise UNKNOWN is
     * logged and returned.
     */
    public static CardType getCardTypeFromATR(String mAtr, Application application) {
        for (CardType cardType : CardType.getCardTypes()) {
            if (cardType.getApplication() != null) {
                if (cardType.getApplication().equals(application)) {
                    for (String atrHex : cardType.getCardTemplate().getATRHashes()) {
                        if (atrHex.equalsIgnoreCase(mAtr)) {
                            LOGGER.info("Card Type: " + cardType.getName() + ", ATR:" + mAtr + "-" + atrHex);
                            return cardType;
                        }
                    }
                }
            }
        }
        LOGGER.info("Found Card Type: "
                + CardType.UNKNOWN.getName() + ", ATR: " + mAtr);
        return CardType.UNKNOWN;
    }
    /**
     * Searches all card types with no application filter. The fixed ATR comparisons sit inside the
     * inner loop, so they run only once a card type with at least one template ATR hash is
     * reached, and they are checked before that template's own hash.
     */
    public static CardType getCardTypeFromATR(String mAtr) {
        for (CardType cardType : CardType.getCardTypes()) {

            for (String atrHex : cardType.getCardTemplate().getATRHashes()) {
                if (mAtr.equalsIgnoreCase("3b7f96000080318065b0846160fb120ffd829000")) {
                    return CardType.ALADDIN;
                }

                if (mAtr.equalsIgnoreCase("3B9F978131FE4580655443D3228231C073F621808105D3")) {
                    return CardType.AKIS;
                }
                
                if (mAtr.equalsIgnoreCase("3B9F978131FE4580655443D3230231C073F62180810552")) {
                    return CardType.AKIS;
                }
                
                if (mAtr.equalsIgnoreCase("3B9F978131FE4580655443D2210831C073F6218081055B")) {
                    return CardType.AKIS;
                }
                
                // Otherwise the first template ATR equal to mAtr, ignoring case, picks the type;
                // no match yields UNKNOWN.
                if (atrHex.equalsIgnoreCase(mAtr)) {
                    return cardType;
                }
            }
        }
        LOGGER.info("Found Card Type:: " + CardType.UNKNOWN.getName());
        return CardType.UNKNOWN;
    }

}

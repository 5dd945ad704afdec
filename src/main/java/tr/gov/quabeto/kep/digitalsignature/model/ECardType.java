/*
 * Lists the card drivers a user can pick when the card type cannot be found from its ATR, pairing
 * a display label with the CardType handed to the card library.
 */
package tr.gov.quabeto.kep.digitalsignature.model;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;

/**
 * Kartın ATR değerinden tipi bulunamadığında kullanıcının seçtiği akıllı kart tipleri (sürücüleri).
 */
public enum ECardType {

    AKIS("AKİS", CardType.AKIS),
    ALADDIN("Aladdin eToken", CardType.ALADDIN),
    GEMPLUS("Gemplus", CardType.GEMPLUS);

    /** Seçim listesindeki sıra; seçilen indeks bu listeden okunur. */
    public static final List<ECardType> E_CARD_TYPE_LIST = List.of(values());

    /**
     * Returned by toString, so a Swing list or combo box shows it directly.
     */
    private final String label;
    private final CardType cardType;

    ECardType(String label, CardType cardType) {
        this.label = label;
        this.cardType = cardType;
    }

    public CardType getCardType() {
        return cardType;
    }

    @Override
    public String toString() {
        return label;
    }
}

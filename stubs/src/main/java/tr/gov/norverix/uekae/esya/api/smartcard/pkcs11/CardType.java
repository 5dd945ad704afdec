// Replaces the e-signature API's card type registry (api.smartcard.pkcs11.CardType): each type has its name, the
// file name of its PKCS#11 driver for this operating system (found on the library path, or an absolute path),
// its template with the known ATRs, and its application. applyCardTypeConfig changes or adds types.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import tr.gov.norverix.uekae.esya.api.smartcard.config.CardTypeConfig;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template.CardTemplate;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template.GemPlusTemplate;

public class CardType {

    private static final Logger LOGGER = Logger.getLogger(CardType.class);

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    private static final List<CardType> CARD_TYPES = new ArrayList<>();

    public static final CardType AKIS = register(new CardType("AKIS", lib("akisp11.dll", "akisp11"), Application.ESIGN,
            "3B9F978131FE4580655443D3228231C073F621808105D3", "3B9F978131FE4580655443D3230231C073F62180810552",
            "3B9F978131FE4580655443D2210831C073F6218081055B"));

    public static final CardType ALADDIN = register(new CardType("ALADDIN", lib("eTPKCS11.dll", "eTPkcs11"), Application.ESIGN,
            "3B7F96000080318065B0846160FB120FFD829000"));

    public static final CardType GEMPLUS = register(new CardType("GEMPLUS", lib("gclib.dll", "gclib"), Application.ESIGN));

    public static final CardType NCIPHER = register(new CardType("NCIPHER", lib("cknfast.dll", "cknfast"), null));

    /** No known type; it has no driver and is not in getCardTypes(). */
    public static final CardType UNKNOWN = new CardType("UNKNOWN", null, null);

    private final String mName;

    private String mLibName;

    private Application mApplication;

    private final List<String> mATRs = new ArrayList<>();

    private CardTemplate mCardTemplate;

    private CardType(String aName, String aLibName, Application aApplication, String... aATRs) {
        mName = aName;
        mLibName = aLibName;
        mApplication = aApplication;
        mATRs.addAll(List.of(aATRs));
    }

    private static CardType register(CardType aType) {
        CARD_TYPES.add(aType);
        return aType;
    }

    private static String lib(String aWindows, String aUnix) {
        if (OS.startsWith("windows")) {
            return aWindows;
        }
        return "lib" + aUnix + (OS.startsWith("mac") ? ".dylib" : ".so");
    }

    public static synchronized List<CardType> getCardTypes() {
        return new ArrayList<>(CARD_TYPES);
    }

    /**
     * The type of that name (case ignored), or UNKNOWN.
     */
    public static synchronized CardType getCardTypeFromName(String aName) {
        for (CardType type : CARD_TYPES) {
            if (type.mName.equalsIgnoreCase(aName)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Sets the driver, the application and further ATRs of the named types; a name not known yet adds a type.
     */
    public static synchronized void applyCardTypeConfig(List<CardTypeConfig> aConfigs) {
        for (CardTypeConfig config : aConfigs) {
            CardType type = getCardTypeFromName(config.getName());
            if (type == UNKNOWN) {
                type = register(new CardType(config.getName(), null, null));
            }
            if (config.getLibName() != null) {
                type.mLibName = config.getLibName();
            }
            if (config.getApplication() != null) {
                type.mApplication = config.getApplication();
            }
            for (String atr : config.getATRs()) {
                type.mATRs.add(atr);
                if (type.mCardTemplate != null) {
                    type.addTemplateATR(atr);
                }
            }
            LOGGER.debug("Card type " + type.mName + ": library " + type.mLibName + ", ATRs " + type.mATRs);
        }
    }

    public String getName() {
        return mName;
    }

    public String getLibName() {
        return mLibName;
    }

    public Application getApplication() {
        return mApplication;
    }

    public synchronized CardTemplate getCardTemplate() {
        if (mCardTemplate == null) {
            // made on first use: GemPlusTemplate's constructor reads CardType.GEMPLUS
            mCardTemplate = this == GEMPLUS ? new GemPlusTemplate() : new CardTemplate(this);
            for (String atr : mATRs) {
                addTemplateATR(atr);
            }
        }
        return mCardTemplate;
    }

    private void addTemplateATR(String aATR) {
        if (mCardTemplate instanceof GemPlusTemplate) {
            GemPlusTemplate.addATR(aATR);
        } else {
            mCardTemplate.addATRHash(aATR);
        }
    }

    @Override
    public String toString() {
        return mName;
    }
}

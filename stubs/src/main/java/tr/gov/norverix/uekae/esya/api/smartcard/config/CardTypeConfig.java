// Replaces the e-signature API's card type settings (api.smartcard.config.CardTypeConfig): one card type's entry
// of the smart-card config, as read by SmartCardConfigParser and applied by CardType.applyCardTypeConfig.
package tr.gov.norverix.uekae.esya.api.smartcard.config;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.Application;

public class CardTypeConfig {

    private final String mName;

    private String mLibName;

    private Application mApplication;

    private final List<String> mATRs = new ArrayList<>();

    public CardTypeConfig(String aName) {
        mName = aName;
    }

    public String getName() {
        return mName;
    }

    /** The driver for this operating system, or null to keep the type's own. */
    public String getLibName() {
        return mLibName;
    }

    public void setLibName(String aLibName) {
        mLibName = aLibName;
    }

    /** Null keeps the type's own. */
    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application aApplication) {
        mApplication = aApplication;
    }

    /** ATRs (hex) added to the type's known ones. */
    public List<String> getATRs() {
        return mATRs;
    }
}

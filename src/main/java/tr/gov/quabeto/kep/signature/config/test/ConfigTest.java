package tr.gov.quabeto.kep.signature.config.test;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;

public final class ConfigTest {
    private ConfigTest() {
    }

    /**
     * Manual check that prints smartcardConfigFile from the Norverix settings reached through
     * SignatureModule.
     */
    public static void main(final String[] args) {
        final KepNorverixApiConfig kepNorverixApiConfig = SignatureModule.getInstance().getKepNorverixApiConfig();
        System.out.println(kepNorverixApiConfig.smartcardConfigFile());
    }

}

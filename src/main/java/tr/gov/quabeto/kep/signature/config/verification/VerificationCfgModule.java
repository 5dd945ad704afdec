/*
 * Reads verificationConfig.yml through the inherited configuration provider, binds its
 * verification section once during construction and returns that object from its getter. Norverix
 * settings come from the shared NorverixCfgModule and are not read here. getInstance lazily
 * creates one shared module using double-checked locking on a private lock object.
 */
package tr.gov.quabeto.kep.signature.config.verification;

import java.nio.file.Paths;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.common.config.verification.KepVerificationConfig;
import tr.gov.quabeto.kep.signature.config.base.AbstractCfgModule;
import tr.gov.quabeto.kep.signature.config.base.IVerificationModule;
import tr.gov.quabeto.kep.signature.config.tools.ConfigUtils;
import tr.gov.quabeto.kep.signature.config.norverix.NorverixCfgModule;

public final class VerificationCfgModule extends AbstractCfgModule implements IVerificationModule {
    /**
     * Bound in a field initializer, which runs after the superclass constructor has received the
     * file list.
     */
    private KepVerificationConfig kepVerificationConfig = getConfigurationProvider()
            .bind("verification", KepVerificationConfig.class);

    private static volatile VerificationCfgModule instance = null;

    private static final Object SYNC_LOCK = new Object();

    public static VerificationCfgModule getInstance() {
        if (instance != null) {
            return instance;
        }
        // Only the first thread to get here creates the module, and the others find it already set
        // at the second check.
        synchronized (SYNC_LOCK) {
            if (instance == null) {
                instance = new VerificationCfgModule();
            }
            return instance;
        }
    }

    public VerificationCfgModule() {
        super(ConfigUtils.asList(Paths.get("verificationConfig.yml")));
    }

    @Override
    public KepVerificationConfig getKepVerificationConfig() {
        return kepVerificationConfig;
    }

    @Override
    public KepNorverixApiConfig getKepNorverixApiConfig() {
        // Norverix settings are not read from verificationConfig.yml. They come from the shared
        // Norverix module.
        return NorverixCfgModule.getInstance().getKepNorverixApiConfig();
    }

}

/*
 * Loads verificationConfig.yml through AbstractYmlModule and serves its verification section, and
 * answers norverix settings by delegating to the separate NorverixYmlModule singleton. Its own
 * singleton uses the same double-checked locking as the norverix module.
 */
package tr.gov.quabeto.kep.signature.config.yml.verification;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.common.config.verification.KepVerificationConfig;
import tr.gov.quabeto.kep.signature.config.base.AbstractYmlModule;
import tr.gov.quabeto.kep.signature.config.base.IVerificationModule;
import tr.gov.quabeto.kep.signature.config.yml.norverix.NorverixYmlModule;

public class VerificationYmlModule extends AbstractYmlModule<VerificationMainConfig> implements IVerificationModule {

    /**
     * Kept separate from NorverixYmlModule's instance and lock, so creating one module never
     * blocks on the other.
     */
    private static volatile VerificationYmlModule instance = null;
    private static final Object SYNC_LOCK = new Object();

    public static VerificationYmlModule getInstance() {
        if (VerificationYmlModule.instance != null) {
            return VerificationYmlModule.instance;
        }

        synchronized (SYNC_LOCK) {
            if (VerificationYmlModule.instance == null) {
                VerificationYmlModule.instance = new VerificationYmlModule();
            }
            return VerificationYmlModule.instance;
        }
    }

    /**
     * The constructor is public, so code that calls new gets a module outside the cached
     * singleton.
     */
    public VerificationYmlModule() {
        super("verificationConfig.yml", VerificationMainConfig.class);
    }

    @Override
    public KepVerificationConfig getKepVerificationConfig() {
        // Null when the yml has no verification key.
        return getConfig().getVerificationConfig();
    }

    /**
     * Delegates to the NorverixYmlModule singleton, so both modules answer from the same instance
     * once it is cached, and the first call here creates it.
     */
    @Override
    public KepNorverixApiConfig getKepNorverixApiConfig() {
        return NorverixYmlModule.getInstance().getKepNorverixApiConfig();
    }
}

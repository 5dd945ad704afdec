/*
 * Keeps one shared IVerificationModule in a volatile field. The no-argument getInstance() creates
 * it once under SYNC_LOCK, choosing VerificationYmlModule when core.configType names YML and
 * VerificationCfgModule otherwise.
 */
package tr.gov.quabeto.kep.signature.config;

import tr.gov.quabeto.kep.signature.common.config.enums.ConfigType;
import tr.gov.quabeto.kep.signature.config.base.IVerificationModule;
import tr.gov.quabeto.kep.signature.config.verification.VerificationCfgModule;
import tr.gov.quabeto.kep.signature.config.yml.verification.VerificationYmlModule;

public final class VerificationModule {
    private static volatile IVerificationModule instance = null;
    private static final Object SYNC_LOCK = new Object();

    public static IVerificationModule getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SYNC_LOCK) {
            // Checked again under the lock because another thread may have set the field between
            // the first check and acquiring SYNC_LOCK.
            if (instance != null) {
                return instance;
            }
            ConfigType configType = ConfigType.getSystemConfig();

            if (ConfigType.YML.equals(configType)) {
                instance = new VerificationYmlModule();
            } else {
                instance = new VerificationCfgModule();
            }
        }

        return instance;
    }

    /**
     * Sets the shared field from the chosen class's own getInstance() without locking, so this
     * choice also becomes what the no-argument getInstance() returns afterwards.
     */
    public static IVerificationModule getInstance(ConfigType configType) {
        if (ConfigType.YML.equals(configType)) {
            instance = VerificationYmlModule.getInstance();
        } else {
            instance = VerificationCfgModule.getInstance();
        }
        return instance;
    }

    private VerificationModule() {
    }
}

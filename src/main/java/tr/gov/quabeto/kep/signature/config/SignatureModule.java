/*
 * Keeps one shared ISignatureModule in a volatile field. The no-argument getInstance() creates it
 * on first use under SYNC_LOCK, choosing SignatureYmlModule when core.configType names YML and
 * SignatureCfgModule for any other value.
 */
package tr.gov.quabeto.kep.signature.config;

import tr.gov.quabeto.kep.signature.common.config.enums.ConfigType;
import tr.gov.quabeto.kep.signature.config.base.ISignatureModule;
import tr.gov.quabeto.kep.signature.config.signature.SignatureCfgModule;
import tr.gov.quabeto.kep.signature.config.yml.signature.SignatureYmlModule;

public final class SignatureModule {
    private static volatile ISignatureModule instance = null;
    private static final Object SYNC_LOCK = new Object();

    public static ISignatureModule getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SYNC_LOCK) {
            // The repeated null check inside the lock keeps a thread that waited on the lock from
            // replacing a module another thread just built.
            if (instance != null) {
                return instance;
            }
            ConfigType configType = ConfigType.getSystemConfig();

            if (ConfigType.YML.equals(configType)) {
                instance = new SignatureYmlModule();
            } else {
                instance = new SignatureCfgModule();
            }
        }

        return instance;
    }

    /**
     * Replaces the shared field, outside the lock, with the chosen class's own getInstance()
     * result; later no-argument calls then return that module.
     */
    public static ISignatureModule getInstance(ConfigType configType) {
        if (ConfigType.YML.equals(configType)) {
            instance = SignatureYmlModule.getInstance();
        } else {
            instance = SignatureCfgModule.getInstance();
        }
        return instance;
    }

    private SignatureModule() {
    }
}

/*
 * Keeps one shared INorverixModule in a volatile field. The no-argument getInstance() builds it
 * lazily with double-checked locking, choosing NorverixYmlModule when core.configType names YML
 * and NorverixCfgModule otherwise.
 */
package tr.gov.quabeto.kep.signature.config;

import tr.gov.quabeto.kep.signature.common.config.enums.ConfigType;
import tr.gov.quabeto.kep.signature.config.base.INorverixModule;
import tr.gov.quabeto.kep.signature.config.norverix.NorverixCfgModule;
import tr.gov.quabeto.kep.signature.config.yml.norverix.NorverixYmlModule;

public final class NorverixModule {
    private static volatile INorverixModule instance = null;
    private static final Object SYNC_LOCK = new Object();

    public static INorverixModule getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SYNC_LOCK) {
            // This second check under the lock stops two threads that both saw null from each
            // building a module.
            if (instance != null) {
                return instance;
            }
            ConfigType configType = ConfigType.getSystemConfig();

            if (ConfigType.YML.equals(configType)) {
                instance = new NorverixYmlModule();
            } else {
                instance = new NorverixCfgModule();
            }
        }

        return instance;
    }

    /**
     * Overwrites the shared field with the chosen class's own getInstance() result without taking
     * SYNC_LOCK, so every later no-argument getInstance() returns this module.
     */
    public static INorverixModule getInstance(ConfigType configType) {
        if (ConfigType.YML.equals(configType)) {
            instance = NorverixYmlModule.getInstance();
        } else {
            instance = NorverixCfgModule.getInstance();
        }

        return instance;
    }

    private NorverixModule() {
    }
}

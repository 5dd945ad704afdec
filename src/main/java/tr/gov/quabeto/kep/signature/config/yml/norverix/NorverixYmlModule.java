/*
 * Loads norverixConfig.yml into NorverixMainConfig through AbstractYmlModule and hands out its
 * norverix section as KepNorverixApiConfig, with one lazily created shared instance.
 */
package tr.gov.quabeto.kep.signature.config.yml.norverix;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.base.AbstractYmlModule;
import tr.gov.quabeto.kep.signature.config.base.INorverixModule;

public class NorverixYmlModule extends AbstractYmlModule<NorverixMainConfig> implements INorverixModule {

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the
     * lock.
     */
    private static volatile NorverixYmlModule instance = null;
    private static final Object SYNC_LOCK = new Object();

    public static NorverixYmlModule getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (SYNC_LOCK) {
            // Re-checked inside the lock so that two threads which both saw null create only one
            // module.
            if (instance == null) {
                instance = new NorverixYmlModule();
            }
            return instance;
        }
    }


    /**
     * Binds this module to norverixConfig.yml, with NorverixMainConfig as the root type.
     */
    public NorverixYmlModule() {
        super("norverixConfig.yml", NorverixMainConfig.class);
    }

    @Override
    public KepNorverixApiConfig getKepNorverixApiConfig() {
        return getConfig().getNorverixConfig();
    }
}

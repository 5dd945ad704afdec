/*
 * Loads norverixConfig.yml through the configuration provider inherited from AbstractCfgModule and
 * binds its norverix section once, while the object is built. getInstance lazily creates one
 * shared instance using double-checked locking, and the getter returns the bound object as it is.
 */
package tr.gov.quabeto.kep.signature.config.norverix;

import java.nio.file.Paths;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.base.AbstractCfgModule;
import tr.gov.quabeto.kep.signature.config.base.INorverixModule;
import tr.gov.quabeto.kep.signature.config.tools.ConfigUtils;

/**
 * Holds only the "norverix" section of norverixConfig.yml. The signature and verification modules
 * both delegate here.
 */
public class NorverixCfgModule extends AbstractCfgModule implements INorverixModule {
    /**
     * Java runs this initializer after the superclass constructor returns, so the bind happens
     * only after super has received the file list.
     */
    private KepNorverixApiConfig kepNorverixApiConfig = getConfigurationProvider()
            .bind("norverix", KepNorverixApiConfig.class);

    /**
     * Volatile so a thread on the unlocked fast path sees a fully built instance.
     */
    private static volatile NorverixCfgModule instance = null;

    private static final Object SYNC_LOCK = new Object();

    public static NorverixCfgModule getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SYNC_LOCK) {
            if (instance == null) {
                instance = new NorverixCfgModule();
            }
            return instance;
        }
    }

    public NorverixCfgModule() {
        super(ConfigUtils.asList(Paths.get("norverixConfig.yml")));
    }

    @Override
    public KepNorverixApiConfig getKepNorverixApiConfig() {
        return kepNorverixApiConfig;
    }

}

/*
 * Signature module that maps the whole signatureConfig.yml onto a SignatureMainConfig through
 * AbstractYmlModule, rather than binding each section separately as SignatureCfgModule does. Each
 * getter calls getConfig() and returns one section of that root, so a missing section comes back
 * as null. Norverix settings come from NorverixYmlModule, and getInstance lazily creates one
 * shared module using double-checked locking.
 */
package tr.gov.quabeto.kep.signature.config.yml.signature;

import tr.gov.quabeto.kep.signature.common.config.signature.KepHsmConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.base.AbstractYmlModule;
import tr.gov.quabeto.kep.signature.config.base.ISignatureModule;
import tr.gov.quabeto.kep.signature.config.yml.norverix.NorverixYmlModule;

public class SignatureYmlModule extends AbstractYmlModule<SignatureMainConfig> implements ISignatureModule {
    /**
     * Volatile so unlocked readers see the instance only after construction has finished.
     */
    private static volatile SignatureYmlModule instance = null;

    private static final Object SYNC_LOCK = new Object();

    public static SignatureYmlModule getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SYNC_LOCK) {
            if (instance == null) {
                instance = new SignatureYmlModule();
            }
            return instance;
        }
    }

    /**
     * Passes the file name and the root type that getConfig() returns.
     */
    public SignatureYmlModule() {
        super("signatureConfig.yml", SignatureMainConfig.class);
    }

    @Override
    public KepNorverixApiConfig getKepNorverixApiConfig() {
        // The root config has no norverix section, so this value comes from the Norverix module
        // instead.
        return NorverixYmlModule.getInstance().getKepNorverixApiConfig();
    }

    /**
     * Returns the HsmConfig object itself, typed as KepHsmConfig, so its slotID() accessor throws
     * when slotID is missing.
     */
    @Override
    public KepHsmConfig getKepHsmConfig() {
        return getConfig().getHsmConfig();
    }

    @Override
    public KepSignatureTimestampConfig getTimestampConfig() {
        return getConfig().getTimestampConfig();
    }

    @Override
    public KepSignatureConfig getKepSignatureConfig() {
        return getConfig().getSignatureConfig();
    }

    @Override
    public KepPdfSignatureConfig getKepPdfSignatureConfig() {
        return getConfig().getPdfConfig();
    }

}

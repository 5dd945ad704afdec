/*
 * Reads signatureConfig.yml through the inherited configuration provider and binds its signature,
 * timestamp, pdf and hsm sections to typed objects during construction, so each getter returns a
 * value fixed at that point. The Norverix getter does not use this file: it forwards to the shared
 * NorverixCfgModule, which is built the first time it is needed. getInstance lazily creates one
 * shared module using double-checked locking.
 */
package tr.gov.quabeto.kep.signature.config.signature;

import java.nio.file.Paths;

import tr.gov.quabeto.kep.signature.common.config.signature.KepHsmConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.base.AbstractCfgModule;
import tr.gov.quabeto.kep.signature.config.base.ISignatureModule;
import tr.gov.quabeto.kep.signature.config.tools.ConfigUtils;
import tr.gov.quabeto.kep.signature.config.norverix.NorverixCfgModule;

/**
 * Supplies signature settings from signatureConfig.yml, one bound object per section. Norverix
 * settings come from a separate module instead.
 */
public final class SignatureCfgModule extends AbstractCfgModule implements ISignatureModule {
    /**
     * The four sections are bound here in field initializers, which run after the superclass
     * constructor, so each field holds the object the provider returned during construction.
     */
    private KepSignatureConfig kepSignatureConfig = getConfigurationProvider()
            .bind("signature", KepSignatureConfig.class);
    private KepSignatureTimestampConfig timestampConfig = getConfigurationProvider()
            .bind("timestamp", KepSignatureTimestampConfig.class);
    private KepPdfSignatureConfig kepPdfSignatureConfig = getConfigurationProvider()
            .bind("pdf", KepPdfSignatureConfig.class);
    private KepHsmConfig kepHsmConfig = getConfigurationProvider().bind("hsm", KepHsmConfig.class);

    /**
     * Volatile publishes the fully built module to threads that read it without taking the lock.
     */
    private static volatile SignatureCfgModule instance = null;

    private static final Object SYNC_LOCK = new Object();

    public static SignatureCfgModule getInstance() {
        if (instance != null) {
            return instance;
        }
        // The second null check inside the lock stops two threads that both saw null from each
        // building a module.
        synchronized (SYNC_LOCK) {
            if (instance == null) {
                instance = new SignatureCfgModule();
            }
            return instance;
        }
    }

    public SignatureCfgModule() {
        super(ConfigUtils.asList(Paths.get("signatureConfig.yml")));
    }

    @Override
    public KepSignatureTimestampConfig getTimestampConfig() {
        return timestampConfig;
    }

    @Override
    public KepSignatureConfig getKepSignatureConfig() {
        return kepSignatureConfig;
    }

    @Override
    public KepPdfSignatureConfig getKepPdfSignatureConfig() {
        return kepPdfSignatureConfig;
    }

    @Override
    public KepHsmConfig getKepHsmConfig() {
        return kepHsmConfig;
    }

    @Override
    public KepNorverixApiConfig getKepNorverixApiConfig() {
        // Delegates so that Norverix settings are read from norverixConfig.yml, which the
        // verification module uses as well.
        return NorverixCfgModule.getInstance().getKepNorverixApiConfig();
    }

}

package tr.gov.quabeto.kep.signature.config.base;

import tr.gov.quabeto.kep.signature.common.config.signature.KepHsmConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;

/**
 * Signature settings. Extending INorverixModule lets the same module also supply the signature
 * library configuration.
 */
public interface ISignatureModule extends INorverixModule {
    KepHsmConfig getKepHsmConfig();

    KepSignatureTimestampConfig getTimestampConfig();

    KepSignatureConfig getKepSignatureConfig();

    KepPdfSignatureConfig getKepPdfSignatureConfig();

}

package tr.gov.quabeto.kep.signature.config.base;

import tr.gov.quabeto.kep.signature.common.config.verification.KepVerificationConfig;

/**
 * Verification settings, plus the signature library configuration inherited from INorverixModule.
 */
public interface IVerificationModule extends INorverixModule {
    KepVerificationConfig getKepVerificationConfig();
}

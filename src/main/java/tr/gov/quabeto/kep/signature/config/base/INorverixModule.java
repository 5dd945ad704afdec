/*
 * Supplies KepNorverixApiConfig; ISignatureModule and IVerificationModule both extend it.
 */
package tr.gov.quabeto.kep.signature.config.base;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;

public interface INorverixModule {
    KepNorverixApiConfig getKepNorverixApiConfig();
}

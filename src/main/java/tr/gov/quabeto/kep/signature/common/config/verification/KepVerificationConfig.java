/*
 * Verification flags for strict reference use and for ignoring grace.
 */
package tr.gov.quabeto.kep.signature.common.config.verification;

public interface KepVerificationConfig {

    boolean forceStrictReferenceUse();

    boolean ignoreGrace();

}

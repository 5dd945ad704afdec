/*
 * Signing options: reference strictness, grace handling, certificate and timestamp validation
 * flags, the PIN, algorithm names, signing time, the profile and a signature check flag.
 */
package tr.gov.quabeto.kep.signature.common.config.signature;

public interface KepSignatureConfig {

    boolean forceStrictReferenceUse();

    boolean ignoreGrace();

    long gracePeriod();

    boolean validateCertBeforeSigning();

    boolean validateTimestamp();

    String pin();

    String signatureAlg();

    String xmlSignatureMethod();

    boolean signingTime();

    String turkishESigProfile();

    boolean checkSignature();
}

/*
 * Holds fixed signing and validation settings. Certificates are validated before signing,
 * timestamps are not validated, and RSA with SHA-256 is named in both the general and the XML
 * method form.
 */
package tr.gov.quabeto.kep.digitalsignature.config;

import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;

/**
 *
 * Dijital imzaya ait konfigürasyonların yapıldığı implementasyon sınıfı.
 *
 */
public class SignatureConfigImpl implements KepSignatureConfig {

  @Override
  public boolean forceStrictReferenceUse() {
    return false;
  }
  
  @Override
  public boolean ignoreGrace() {
    return false;
  }

  @Override
  public long gracePeriod() {
    // 60 * 60 * 24 evaluates to 86400, which is one day when counted in seconds. The int product
    // is far below overflow before widening to long.
    return 60 * 60 * 24;
  }

  @Override
  public boolean validateCertBeforeSigning() {
    return true;
  }

  @Override
  public boolean validateTimestamp() {
    return false;
  }

  @Override
  public String pin() {
    return "PIN_PLACEHOLDER";
  }

  @Override
  public String signatureAlg() {
    return "RSA-with-SHA256";
  }

  @Override
  public String xmlSignatureMethod() {
    return "RSA_SHA256";
  }

  @Override
  public boolean signingTime() {
    return true;
  }

  @Override
  public String turkishESigProfile() {
    return "NONE";
  }

  @Override
  public boolean checkSignature() {
    return false;
  }
}

/*
 * Returns constant timestamp-service settings: host and password strings, customer number 1,
 * SHA-256 as the hash, and PDF timestamping switched off.
 */
package tr.gov.quabeto.kep.digitalsignature.config;

import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;

/**
 *
 * Zaman damgasına ait konfigürasyonların yapıldığı implementasyon sınıfı.
 *
 */
public class SignatureTimestampConfigImpl implements KepSignatureTimestampConfig {

  @Override
  public String host() {
    return "";
  }

  @Override
  public int customer() {
    return 1;
  }

  @Override
  public String customerPassword() {
    return "";
  }

  @Override
  public String hashAlg() {
    return "SHA-256";
  }

  @Override
  public boolean signWithTimestampPdf() {
    return false;
  }

}

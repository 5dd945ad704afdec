/*
 * Gives constant PDF signature settings. The signature is invisible, the placement is fixed at
 * page 1 with a 10 by 10 box at 100,100, and the text fields are fixed with no image.
 */
package tr.gov.quabeto.kep.digitalsignature.config;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;

/**
 *
 * KEP PDF imzaya ait konfigürasyonların yapıldığı implementasyon sınıfı.
 *
 */
public class PdfSignatureConfigImpl implements KepPdfSignatureConfig {

  @Override
  public boolean visibleSignature() {
    return false;
  }

  @Override
  public String location() {
    return "Ankara";
  }

  @Override
  public String reason() {
    return "Sebep";
  }

  @Override
  public String contact() {
    return "PTT";
  }

  @Override
  public String text() {
    return "PTT KEP Pdf Signature";
  }

  @Override
  public String image() {
    // Returns null rather than a path string, so a reader of this value gets no image path at all.
    return null;
  }

  @Override
  public int page() {
    return 1;
  }

  @Override
  public int x() {
    return 100;
  }

  @Override
  public int y() {
    return 100;
  }

  @Override
  public int width() {
    return 10;
  }

  @Override
  public int height() {
    return 10;
  }
}

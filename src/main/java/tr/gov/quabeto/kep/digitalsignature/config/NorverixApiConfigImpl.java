/*
 * Answers every KepNorverixApiConfig setting with a fixed value and holds no state, so each call
 * returns the same thing. The answers are relative paths to policy, licence, signature and
 * smartcard files, a classpath-style base location, and boolean switches.
 */
package tr.gov.quabeto.kep.digitalsignature.config;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;

/**
 *
 * Tübitak API'lerine ait konfigürasyonların yapıldığı implementasyon sınıfı.
 *
 */
public class NorverixApiConfigImpl implements KepNorverixApiConfig {

  @Override
  public String conf() {
    return "default";
  }

  @Override
  public String basedir() {
    // The path methods below all return relative paths with no leading slash, alongside this
    // classpath-style base.
    return "classpath:";
  }

  @Override
  public String certvalConfigFile() {
    return "config/certval-policy.xml";
  }

  @Override
  public String certvalMaliMuhurConfigFile() {
    return "config/certval-policy-malimuhur.xml";
  }

  @Override
  public String licenceFile() {
    return "lisans/lisans.xml";
  }

  @Override
  public String xmlSignatureConfigFile() {
    return "config/xmlsignature-config.xml";
  }

  @Override
  public String pdfSignatureConfigFile() {
    return "config/esya-signature-config.xml";
  }

  @Override
  public boolean checkQCStatement() {
    return true;
  }

  @Override
  public String xmlOfflineResolverFile() {
    // Unlike the other file settings, this one points at a PDF document rather than an XML
    // configuration.
    return "config/profiller/Elektronik_Imza_Kullanim_Profilleri_Rehberi.pdf";
  }

  @Override
  public String smartcardConfigFile() {
    return "config/smartcard-config.xml";
  }

  @Override
  public boolean useClasspathCertStore() {
    return false;
  }

  @Override
  public boolean writeClasspathRootCertToFile() {
    return true;
  }

  @Override
  public boolean editPolicyFile() {
    return true;
  }

  @Override
  public boolean logPolicyFile() {
    return false;
  }  

  @Override
  public boolean updateLanguage() {
    return true;
  }

  @Override
  public String language() {
    // Returns an uppercase two-letter code, read together with updateLanguage, which returns true.
    return "TR";
  }
}

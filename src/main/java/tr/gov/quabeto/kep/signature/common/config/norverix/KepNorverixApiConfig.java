/*
 * Read-only settings for the signature library: the conf and base directory values, paths to
 * certificate validation, licence, XML, PDF, resolver and smartcard config files, plus boolean
 * switches and a language.
 */
package tr.gov.quabeto.kep.signature.common.config.norverix;

public interface KepNorverixApiConfig {

    String conf();

    String basedir();

    String certvalConfigFile();

    String certvalMaliMuhurConfigFile();

    String licenceFile();

    String xmlSignatureConfigFile();

    String pdfSignatureConfigFile();

    boolean checkQCStatement();

    String xmlOfflineResolverFile();

    String smartcardConfigFile();

    boolean useClasspathCertStore();

    boolean writeClasspathRootCertToFile();

    boolean editPolicyFile();

    boolean logPolicyFile();

    boolean updateLanguage();

    String language();

}

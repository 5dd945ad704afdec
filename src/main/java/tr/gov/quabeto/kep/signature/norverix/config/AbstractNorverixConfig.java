/*
 * Loads and caches the signing library's configuration from files under one base directory: two
 * certificate validation policies, the XML and PAdES signing contexts built on them, and smart
 * card settings. The constructor resolves every file URL and applies the smart card and locale
 * settings at once; everything else is built lazily on first request. Both contexts register the
 * two policies, so the first context request also loads them. When enabled, the default policy's
 * finder parameters are rewritten once, right after loading, with certificate stores downloaded or
 * copied from the classpath.
 */
package tr.gov.quabeto.kep.signature.norverix.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.norverix.tools.FilePathUtils;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import tr.gov.quabeto.kep.signature.utility.ResourceList;
import tr.gov.quabeto.kep.signature.utility.ResourceUtils;
import org.apache.commons.lang3.StringUtils;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.trusted.TrustedCertificateFinderFromECertStore;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.trusted.TrustedCertificateFinderFromECertStoreV2;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.trusted.TrustedCertificateFinderFromFileSystem;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyClassInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyReader;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.PAdESContext;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.signature.config.ConfigurationException;
import tr.gov.norverix.uekae.esya.api.smartcard.config.CardTypeConfig;
import tr.gov.norverix.uekae.esya.api.smartcard.config.SmartCardConfigParser;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.xmlsignature.Context;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignatureException;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.Config;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;
import tr.gov.norverix.uekae.esya.api.xmlsignature.resolver.OfflineResolver;

public class AbstractNorverixConfig extends NorverixLicenseConfig{
    private final static Logger LOGGER = Logger.getLogger(AbstractNorverixConfig.class);


    /**
     * Static, so both policies are shared by every instance: the first instance to request a
     * policy loads it from its own URL, and later instances get that same object whatever URLs
     * they were built with.
     */
    private static ValidationPolicy policy;
    private static ValidationPolicy maliMuhurPolicy;
    /**
     * Per-instance caches filled by getXmlContext and getSignatureContext; they stay null until a
     * build succeeds.
     */
    private Context context;
    private PAdESContext pdfContext;
    private final URL certificatePolicyFile;

    private final URL certificateMaliMuhurPolicyFile;
    private final URL xmlConfigFile;
    private final URL pdfConfigFile;

    /**
     * Set to null when the smart card file cannot be resolved, which turns initSmartcardConfig
     * into a no-op.
     */
    private URL smartcardConfigFile;
    private String directory;


    public AbstractNorverixConfig(KepNorverixApiConfig kepNorverixApiConfig) throws FileNotFoundException, ESYAException {
        super(kepNorverixApiConfig);

        initLicence();

        this.directory = kepNorverixApiConfig.basedir();

        // Paths are formed by plain concatenation with no separator inserted, so the base
        // directory or the configured name must supply it; for example, "conf/" + "certval.xml"
        // gives "conf/certval.xml". Resolution errors for these four files propagate out of the
        // constructor, while those for the smart card file are logged and tolerated.
        certificatePolicyFile = ResourceUtils.getURL(directory +kepNorverixApiConfig.certvalConfigFile());
        LOGGER.info("Init certval-policy File: " + kepNorverixApiConfig.conf() + ": " + certificatePolicyFile);
        certificateMaliMuhurPolicyFile = ResourceUtils.getURL(directory +kepNorverixApiConfig.certvalMaliMuhurConfigFile());
        xmlConfigFile = ResourceUtils.getURL(getBaseDirectory() +kepNorverixApiConfig.xmlSignatureConfigFile());
        pdfConfigFile = ResourceUtils.getURL(getBaseDirectory() +kepNorverixApiConfig.pdfSignatureConfigFile());
        try {
            smartcardConfigFile = ResourceUtils.getURL(getBaseDirectory() + kepNorverixApiConfig.smartcardConfigFile());
        } catch (Exception ex){
            LOGGER.warn("Smartcard config dosyası okunamadı. File: "+ getBaseDirectory() + kepNorverixApiConfig.smartcardConfigFile());
            smartcardConfigFile=null;
        }
        initSmartcardConfig();
        // Changes the JVM-wide default locale, affecting every later locale-sensitive call in the
        // process, not just this object.
        if (kepNorverixApiConfig.updateLanguage())
            Locale.setDefault(new Locale(kepNorverixApiConfig.language()));
    }


    /**
     * Loads the shared default policy on the first call; later calls return the cached object
     * without reading the file again.
     */
    public synchronized ValidationPolicy getPolicy() throws ESYAException, FileNotFoundException {
        if (policy == null) {
            try (InputStream cStream = certificatePolicyFile.openStream()) {
                policy = PolicyReader.readValidationPolicy(cStream);

                LOGGER.info("Init Policy File: " + certificatePolicyFile);

                // Runs only on the loading call, so the path rewrite happens once per loaded
                // policy, and every later caller sees its result.
                if (getKepNorverixApiConfig().editPolicyFile()) {
                    LOGGER.info("Updated Norverix Config file");
                    updateNorverixConfig();
                }
            } catch (IOException e) {
                // Any IOException from opening or closing the stream becomes this
                // FileNotFoundException; an ESYAException from parsing passes through unchanged.
                throw new FileNotFoundException("Policy file cannot found. Policy file: " + certificatePolicyFile);
            }
        }
        return policy;
    }

    /**
     * Rewrites path parameters of the loaded default policy in place. Ordinary certificate finders
     * get "storepath" resolved through FilePathUtils.getRawFilePath, or "dizin" when no storepath
     * is set. Trusted finders are handled by class name, compared case-insensitively, and any
     * other class is left unchanged. The "dosyayolu" parameter read by the file-system finders and
     * savers is not touched here.
     */
    private void updateNorverixConfig() {
        for (PolicyClassInfo policyClassInfo : policy.bulmaPolitikasiAl().getCertificateFinders()) {

            String storePath = policyClassInfo.getParameters().getParameterAsString("storepath");
            if (!StringUtils.isEmpty(storePath)) {
                String rawPath = FilePathUtils.getRawFilePath(storePath);
                LOGGER.info("New Store Path for " + policyClassInfo.getClassName() + " Old Path: " + storePath + " New Path: " + rawPath);
                policyClassInfo.getParameters().addParameter("storepath", rawPath);
            } else {

                String dizinPath = policyClassInfo.getParameters().getParameterAsString("dizin");
                if (!StringUtils.isEmpty(dizinPath)) {
                    String rawPath = FilePathUtils.getRawFilePath(dizinPath);
                    LOGGER.info("New Store Path for " + policyClassInfo.getClassName() + " Old Path: " + dizinPath + " New Path: " + rawPath);
                    policyClassInfo.getParameters().addParameter("dizin", rawPath);
                }
            }

        }

        for (PolicyClassInfo policyClassInfo : policy.bulmaPolitikasiAl().getTrustedCertificateFinders()) {
            String mDizin;
            if (policyClassInfo.getClassName().equalsIgnoreCase(TrustedCertificateFinderFromECertStore.class.getName()) ||
                policyClassInfo.getClassName().equalsIgnoreCase(TrustedCertificateFinderFromECertStoreV2.class.getName())) {
                String storePath = policyClassInfo.getParameters().getParameterAsString("storepath");

                // An empty or missing storepath leaves the parameter as it is and fetches no
                // store.
                if (!StringUtils.isEmpty(storePath)) {
                    String mStorePath = FilePathUtils.getRawFilePath(storePath);

                    // An https store is downloaded to a fixed local file, and the parameter then
                    // points at that copy. Otherwise, when enabled, the store bundled on the
                    // classpath overwrites the configured path.
                    if (mStorePath.startsWith("https")) {
                        mStorePath = writeCertStoreFromURL(mStorePath);
                    } else if (getKepNorverixApiConfig().useClasspathCertStore()) {
                        mStorePath = writeCertStoreFromClasspath(mStorePath);

                    }
                    LOGGER.info("New Store Path for " + policyClassInfo.getClassName() + " Old Path: " + storePath + " New Path: " + mStorePath);
                    policyClassInfo.getParameters().addParameter("storepath", mStorePath);
                }
            } else if (policyClassInfo.getClassName().equalsIgnoreCase(TrustedCertificateFinderFromFileSystem.class.getName())) {
                String dizinPath = policyClassInfo.getParameters().getParameterAsString("dizin");
                if (!StringUtils.isEmpty(dizinPath)) {
                    mDizin = FilePathUtils.getRawFilePath(dizinPath);
                    LOGGER.info("New Store Path for " + policyClassInfo.getClassName() + " Old Path: " + dizinPath + " New Path: " + mDizin);
                    policyClassInfo.getParameters().addParameter("dizin", mDizin);
                    // The directory is resolved first, so the classpath root certificates are
                    // written to the same location the finder will read from.
                    writeCertsToFile(mDizin);
                }
            }
        }
    }

    /**
     * Overwrites the file at mPath with the certificate store bundled on the classpath, truncating
     * any existing file. Failures are only logged and mPath is returned either way, so the caller
     * keeps the configured path even when no copy was made.
     */
    public String writeCertStoreFromClasspath(String mPath) {
        try {
            URL svtUrl = ResourceUtils.getURL("classpath:certstore/SertifikaDeposu.svt");
            FileUtils.writeFile(mPath, svtUrl.openStream(),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception ex) {
            LOGGER.warn("Trusted certificate file cannot read from classpath", ex);
        }
        return mPath;
    }

    public String writeCertStoreFromURL(String mURL) {
        // The store always lands in the same file under the user's home directory, so every https
        // store URL shares one local copy, and the last download replaces earlier ones.
        String userprofile = System.getProperty("user.home");
        File saveFile = new File(userprofile + "/ImzagerMIM/SertifikaDeposu.svt");

        try {
            URL svtUrl = new URL(mURL);
            FileUtils.writeFile(saveFile.toPath(), svtUrl.openStream(),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

        } catch (Exception ex) {
            LOGGER.warn("Trusted certificate file cannot download from " + mURL, ex);
        }
        // The local path is returned even after a failed download, so the policy then points at
        // whatever that file already holds, or at a missing file.
        return saveFile.getAbsolutePath();
    }

    /**
     * Copies the .crt resources listed under "certs/" on the classpath into mDizin, but only when
     * writeClasspathRootCertToFile is enabled. Any exception stops the remaining copies and is
     * logged as a warning, not thrown.
     */
    public void writeCertsToFile(String mDizin) {
        try {
            if (getKepNorverixApiConfig().writeClasspathRootCertToFile()) {
                String rootPath = "certs/";
                List<String> certList = ResourceList.getFileListing(AbstractNorverixConfig.class, rootPath, ".crt",
                        new ArrayList<>());
                for (String cert : certList) {
                    // Only the last name segment is kept for the destination, so "certs/root.crt"
                    // becomes mDizin/root.crt.
                    File certFile = new File(cert);
                    URL resourceURL = getClass().getClassLoader().getResource(cert);

                    if (resourceURL == null) {
                        LOGGER.warn("Classpath'den Root sertifika okunamadı. File: " + certFile.getAbsolutePath());
                    } else {
                        InputStream stream = resourceURL.openStream();
                        File dest = Paths.get(mDizin, certFile.getName()).toFile();
                        // A file is rewritten when it is missing or when its length differs from
                        // stream.available(), the byte count the stream reports as readable
                        // without blocking. For example, an existing 1200-byte file with a stream
                        // reporting 1200 is left alone, while a report of 1350 causes a rewrite.
                        if (!dest.exists() || dest.length() != stream.available()) {
                            FileUtils.writeFile(dest.getPath(), stream,
                                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                            LOGGER.info("Root sertifikası dosyaya yazıldı. File: " + dest.toString());
                        } else {
                            LOGGER.info("Root sertifikası zaten var. File: " + dest.toString());
                        }

                    }
                }

            }
        } catch (Exception ex) {
            LOGGER.warn("Classpath'den Root sertifikaları okunamadı.", ex);
        }
    }

    /**
     * Loads the mali mühür policy once, the same way as getPolicy, but without the path rewrite of
     * updateNorverixConfig.
     */
    public synchronized ValidationPolicy getMaliMuhurPolicy() throws ESYAException, FileNotFoundException {
        if (maliMuhurPolicy == null) {
            try (InputStream cStream = certificateMaliMuhurPolicyFile.openStream()) {
                maliMuhurPolicy = PolicyReader.readValidationPolicy(cStream);

                LOGGER.info("Init Policy File: " + certificateMaliMuhurPolicyFile);
            } catch (IOException e) {
                throw new FileNotFoundException("Policy file cannot found. Policy file: " + certificateMaliMuhurPolicyFile);
            }
        }
        return maliMuhurPolicy;
    }


    /**
     * Builds the XML signing context on the first call and caches it per instance. Later calls
     * return the cached context and ignore their argument, so the timestamp settings of the first
     * successful call stay in effect; a null argument sets no timestamp configuration here.
     */
    public Context getXmlContext(KepSignatureTimestampConfig kepSignatureTimestampConfig) throws XMLSignatureException, FileNotFoundException {
        if (context == null) {
            try {


                // The local shadows the field and is published only after every step succeeds, so
                // a failed build leaves the cache null and the next call retries.
                Context context = new Context(getBaseDirectory());
                InputStream xmlStream = xmlConfigFile.openStream();
                context.setConfig(new Config(xmlStream));
                CertValidationPolicies certValidationPolicies = new CertValidationPolicies();
                // Requesting the policies here also triggers their first load and, for the default
                // policy, the optional path rewrite.
                certValidationPolicies.register(CertValidationPolicies.CertificateType.DEFAULT.name(), this.getPolicy());
                certValidationPolicies.register(CertValidationPolicies.CertificateType.MaliMuhurCertificate.name(), this.getMaliMuhurPolicy());
                if (kepSignatureTimestampConfig != null) {
                    TimestampConfig timestampConfig = new TimestampConfig(kepSignatureTimestampConfig.host(), String.valueOf(kepSignatureTimestampConfig.customer()),
                            kepSignatureTimestampConfig.customerPassword(), DigestAlg.fromName(kepSignatureTimestampConfig.hashAlg()));
                    context.getConfig().setTimestampConfig(timestampConfig);
                }
                context.getConfig().getValidationConfig().setCertValidationPolicies(certValidationPolicies);
                context.addExternalResolver(getPolicyResolver());
                this.context = context;
            } catch (IOException e) {
                // A FileNotFoundException thrown by getPolicy or getMaliMuhurPolicy is an
                // IOException, so it also lands here and is reported under the XML configuration
                // file's name.
                throw new FileNotFoundException("Xml policy file cannot found. Xml policy file: " + xmlConfigFile);
            } catch (ESYAException e) {
                throw new FileNotFoundException("Certificate policy file cannot read.");
            } catch (ConfigurationException e) {
                throw new XMLSignatureException("Zaman damgası bilgileri hatalı.");
            }
        }
        return context;
    }

    /**
     * Builds the PAdES context with the same pattern and per-instance caching as getXmlContext:
     * the same two policy types are registered, timestamp settings come from the first successful
     * call, and no offline resolver is added.
     */
    public PAdESContext getSignatureContext(KepSignatureTimestampConfig kepSignatureTimestampConfig) throws FileNotFoundException {
        if (pdfContext == null) {
            try {
                InputStream pdfStream = pdfConfigFile.openStream();
                PAdESContext pdfContext = new PAdESContext(new File(getBaseDirectory()).toURI());
                tr.gov.norverix.uekae.esya.api.signature.config.Config config = new tr.gov.norverix.uekae.esya.api.signature.config.Config(pdfStream);

                CertValidationPolicies certValidationPolicies = new CertValidationPolicies();
                certValidationPolicies.register(CertValidationPolicies.CertificateType.DEFAULT.name(), this.getPolicy());
                certValidationPolicies.register(CertValidationPolicies.CertificateType.MaliMuhurCertificate.name(), this.getMaliMuhurPolicy());
                if (kepSignatureTimestampConfig != null) {
                    TimestampConfig timestampConfig = new TimestampConfig(kepSignatureTimestampConfig.host(), String.valueOf(kepSignatureTimestampConfig.customer()),
                            kepSignatureTimestampConfig.customerPassword(), DigestAlg.fromName(kepSignatureTimestampConfig.hashAlg()));
                    config.setTimestampConfig(timestampConfig);
                }
                config.setCertificateValidationPolicies(certValidationPolicies);
                pdfContext.setConfig(config);
                this.pdfContext = pdfContext;
            } catch (IOException e) {
                // As in getXmlContext, a missing certificate policy also arrives here as an
                // IOException and is reported under the PDF file's name.
                throw new FileNotFoundException("Pdf policy file cannot found. Pdf policy file: " + pdfConfigFile);
            } catch (ESYAException e) {
                throw new FileNotFoundException("Pdf policy file cannot read.");
            } catch (ConfigurationException e) {
                throw new FileNotFoundException("Pdf policy file cannot load. Pdf policy file: " + pdfConfigFile);
            }
        }
        return pdfContext;
    }

    /**
     * Creates a new resolver on every call. The path is the base directory, a separator and the
     * configured name; when ResourceUtils.getFile resolves it, the file's path replaces the
     * string, otherwise the unresolved string is registered as it is.
     */
    public OfflineResolver getPolicyResolver() {
        OfflineResolver policyResolver = new OfflineResolver();
        String fileUrl = getBaseDirectory() + File.separator + this.getKepNorverixApiConfig().xmlOfflineResolverFile();
        try {
            File file = ResourceUtils.getFile(fileUrl);
            fileUrl = file.getPath();
        } catch (FileNotFoundException e) {
        }

        // All three urn:oid identifiers resolve to the same plain-text file.
        policyResolver.register("urn:oid:2.16.792.1.61.0.1.5070.3.1.1", fileUrl, "text/plain");
        policyResolver.register("urn:oid:2.16.792.1.61.0.1.5070.3.2.1", fileUrl, "text/plain");
        policyResolver.register("urn:oid:2.16.792.1.61.0.1.5070.3.3.1", fileUrl, "text/plain");
        return policyResolver;
    }


    /**
     * Public, and also called from the constructor. It reads the card type list and applies it
     * through the static CardType.applyCardTypeConfig, so the settings reach beyond this object;
     * read or apply errors are logged, not thrown.
     */
    public void initSmartcardConfig() {
        if (smartcardConfigFile != null) {

            try {
                SmartCardConfigParser configParser = new SmartCardConfigParser();
                List<CardTypeConfig> configs = configParser.readConfig(smartcardConfigFile.openStream());
                CardType.applyCardTypeConfig(configs);
                LOGGER.debug("Init Config File: " + smartcardConfigFile);
            } catch (Exception e) {
                LOGGER.warn("Smartcard config dosyası yüklenirken hata oluştu", e);
            }
        }
    }

    public String getBaseDirectory() {
        return this.directory;
    }

}

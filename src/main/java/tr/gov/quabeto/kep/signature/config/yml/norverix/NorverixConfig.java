/*
 * Holds the norverix section of a yml configuration as Jackson-bound fields and exposes it through
 * the KepNorverixApiConfig accessors. Jackson fills the private fields by their JsonProperty keys,
 * and each accessor returns its field: path values as the raw strings from the file, flags as
 * primitive booleans. The class has no setters, so its values come only from deserialization, and
 * being Serializable it can be carried as a whole.
 */
package tr.gov.quabeto.kep.signature.config.yml.norverix;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;

/**
 * NON_NULL applies when this object is written out: fields still null, meaning keys absent from
 * the input, are omitted rather than emitted as null, and JsonPropertyOrder fixes the order of the
 * keys that are written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "conf",
        "basedir",
        "certvalConfigFile",
        "certvalMaliMuhurConfigFile",
        "licenceFile",
        "xmlSignatureConfigFile",
        "smartcardConfigFile",
        "pdfSignatureConfigFile",
        "xmlOfflineResolverFile",
        "checkQCStatement",
        "useClasspathCertStore",
        "writeClasspathCertStoreToFile",
        "editPolicyFile",
        "logPolicyFile",
        "updateLanguage",
        "language"
})
public class NorverixConfig implements KepNorverixApiConfig, Serializable {

    @JsonProperty("conf")
    private String conf;

    @JsonProperty("basedir")
    private String basedir;

    @JsonProperty("certvalConfigFile")
    private String certvalConfigFile;

    @JsonProperty("certvalMaliMuhurConfigFile")
    private String certvalMaliMuhurConfigFile;

    @JsonProperty("licenceFile")
    private String licenceFile;

    @JsonProperty("xmlSignatureConfigFile")
    private String xmlSignatureConfigFile;

    @JsonProperty("smartcardConfigFile")
    private String smartcardConfigFile;

    @JsonProperty("pdfSignatureConfigFile")
    private String pdfSignatureConfigFile;

    @JsonProperty("xmlOfflineResolverFile")
    private String xmlOfflineResolverFile;

    // The flags are Boolean wrappers rather than primitives, so an absent key stays null instead
    // of taking a default at bind time; the accessors below decide how null is read.
    @JsonProperty("checkQCStatement")
    private Boolean checkQCStatement;

    @JsonProperty("useClasspathCertStore")
    private Boolean useClasspathCertStore;

    // This field binds to the key writeClasspathRootCertToFile, so that exact spelling must appear
    // in the yml for the flag to be read.
    @JsonProperty("writeClasspathRootCertToFile")
    private Boolean writeClasspathRootCertToFile;

    @JsonProperty("editPolicyFile")
    private Boolean editPolicyFile;

    @JsonProperty("logPolicyFile")
    private Boolean logPolicyFile;

    @JsonProperty("updateLanguage")
    private Boolean updateLanguage;

    @JsonProperty("language")
    private String language;

    @Override
    public String conf() {
        // The String accessors return null when their key is missing; no default path is
        // substituted here, so callers must handle null.
        return this.conf;
    }

    @Override
    public String basedir() {
        return this.basedir;
    }

    @Override
    public String certvalConfigFile() {
        return this.certvalConfigFile;
    }

    @Override
    public String certvalMaliMuhurConfigFile() {
        return this.certvalMaliMuhurConfigFile;
    }

    @Override
    public String licenceFile() {
        return this.licenceFile;
    }

    @Override
    public String xmlSignatureConfigFile() {
        return this.xmlSignatureConfigFile;
    }

    @Override
    public String pdfSignatureConfigFile() {
        return this.pdfSignatureConfigFile;
    }

    // A flag key missing from the yml leaves its field null, which these getters read as false.
    @Override
    public boolean checkQCStatement() {
        return Boolean.TRUE.equals(this.checkQCStatement);
    }

    @Override
    public String xmlOfflineResolverFile() {
        return this.xmlOfflineResolverFile;
    }

    @Override
    public String smartcardConfigFile() {
        return this.smartcardConfigFile;
    }

    @Override
    public boolean useClasspathCertStore() {
        return Boolean.TRUE.equals(this.useClasspathCertStore);
    }

    @Override
    public boolean writeClasspathRootCertToFile() {
        return Boolean.TRUE.equals(this.writeClasspathRootCertToFile);
    }

    @Override
    public boolean editPolicyFile() {
        return Boolean.TRUE.equals(this.editPolicyFile);
    }

    @Override
    public boolean logPolicyFile() {
        return Boolean.TRUE.equals(this.logPolicyFile);
    }

    @Override
    public boolean updateLanguage() {
        return Boolean.TRUE.equals(this.updateLanguage);
    }

    @Override
    public String language() {
        return this.language;
    }

}

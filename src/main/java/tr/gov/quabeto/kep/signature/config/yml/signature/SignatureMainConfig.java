/*
 * Root object that Jackson builds from the whole signatureConfig.yml, with one typed field for
 * each top-level section: signature, timestamp, pdf and hsm. A section left out of the file stays
 * null, and its getter returns null to SignatureYmlModule, which passes it on unchanged.
 */
package tr.gov.quabeto.kep.signature.config.yml.signature;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "signature",
        "timestamp",
        "pdf",
        "hsm"
})
public class SignatureMainConfig implements Serializable {

    @JsonProperty("signature")
    private SignatureConfig signatureConfig;
    @JsonProperty("timestamp")
    private TimestampConfig timestampConfig;
    @JsonProperty("pdf")
    private PdfConfig pdfConfig;
    @JsonProperty("hsm")
    private HsmConfig hsmConfig;

    public SignatureConfig getSignatureConfig() {
        return signatureConfig;
    }

    public TimestampConfig getTimestampConfig() {
        return timestampConfig;
    }

    public PdfConfig getPdfConfig() {
        return pdfConfig;
    }

    public HsmConfig getHsmConfig() {
        return hsmConfig;
    }
}

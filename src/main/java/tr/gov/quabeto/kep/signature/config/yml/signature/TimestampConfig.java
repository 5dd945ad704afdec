/*
 * Jackson-mapped holder for the timestamp section: a host, a numeric customer and its password, a
 * hash algorithm name and the signWithTimestampPdf flag. It offers only the
 * KepSignatureTimestampConfig accessors.
 */
package tr.gov.quabeto.kep.signature.config.yml.signature;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "host",
        "customer",
        "customerPassword",
        "hashAlg",
        "signWithTimestampPdf"
})
public class TimestampConfig implements KepSignatureTimestampConfig, Serializable {
    @JsonProperty("host")
    private String host;
    @JsonProperty("customer")
    private Integer customer;
    @JsonProperty("customerPassword")
    private String customerPassword;
    @JsonProperty("hashAlg")
    private String hashAlg;
    @JsonProperty("signWithTimestampPdf")
    private Boolean signWithTimestampPdf;

    @Override
    public String host() {
        return host;
    }

    // Unboxes customer, so a missing key throws NullPointerException here; signWithTimestampPdf()
    // behaves the same way.
    @Override
    public int customer() {
        return customer;
    }

    // Returned as read, so an absent customerPassword gives null.
    @Override
    public String customerPassword() {
        return customerPassword;
    }

    @Override
    public String hashAlg() {
        return hashAlg;
    }

    @Override
    public boolean signWithTimestampPdf() {
        return signWithTimestampPdf;
    }
}

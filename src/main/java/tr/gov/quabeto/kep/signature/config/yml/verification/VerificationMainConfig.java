/*
 * Root object of verificationConfig.yml; only the top-level verification key is bound, into a
 * VerificationConfig.
 */
package tr.gov.quabeto.kep.signature.config.yml.verification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "verification"
})
public class VerificationMainConfig implements Serializable {

    @JsonProperty("verification")
    private VerificationConfig verificationConfig;

    // Returns null when the file has no verification key.
    public VerificationConfig getVerificationConfig() {
        return this.verificationConfig;
    }

}

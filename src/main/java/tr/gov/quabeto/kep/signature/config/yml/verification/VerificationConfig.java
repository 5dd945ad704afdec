/*
 * Binds the verification section's two flags from yml and returns them through
 * KepVerificationConfig.
 */
package tr.gov.quabeto.kep.signature.config.yml.verification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import tr.gov.quabeto.kep.signature.common.config.verification.KepVerificationConfig;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "forceStrictReferenceUse",
        "ignoreGrace"
})
public class VerificationConfig implements KepVerificationConfig, Serializable {

    @JsonProperty("forceStrictReferenceUse")
    private Boolean forceStrictReferenceUse;

    @JsonProperty("ignoreGrace")
    private Boolean ignoreGrace;

    @Override
    public boolean forceStrictReferenceUse(){
        // These accessors unbox the Boolean directly, so a key missing from the yml leaves the
        // field null and the call throws NullPointerException; both keys must be present in the
        // file.
        return this.forceStrictReferenceUse;
    }

    @Override
    public boolean ignoreGrace(){
        return this.ignoreGrace;
    }
}

package tr.gov.quabeto.kep.signature.config.yml.norverix;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Root of norverixConfig.yml; only the top-level norverix key is bound.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "norverix"
})
public class NorverixMainConfig implements Serializable {

    @JsonProperty("norverix")
    private NorverixConfig norverixConfig;

    // Null when the file has no norverix key.
    public NorverixConfig getNorverixConfig() {
        return norverixConfig;
    }
}

/*
 * Jackson-mapped holder for the hsm section of the signature YAML. Jackson fills the annotated
 * private fields directly. Because the fields are boxed types, a missing key stays null. NON_NULL
 * leaves null fields out of the output, and the property order fixes the order in which fields are
 * written. The getX methods expose the raw boxed values, and the KepHsmConfig accessors are what
 * SignatureYmlModule hands out.
 */
package tr.gov.quabeto.kep.signature.config.yml.signature;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import tr.gov.quabeto.kep.signature.common.config.signature.KepHsmConfig;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "slotID",
        "slotLabel",
        "pin",
        "sessionNumber",
        "certificateSerial",
        "hsmType"
})
public class HsmConfig implements KepHsmConfig, Serializable {

    @JsonProperty("slotID")
    private Integer slotID;
    @JsonProperty("slotLabel")
    private String slotLabel;
    @JsonProperty("pin")
    private String pin;
    // Long here, so a missing sessionNumber reads as null through both accessors.
    @JsonProperty("sessionNumber")
    private Long sessionNumber;
    @JsonProperty("certificateSerial")
    private String certificateSerial;
    @JsonProperty("hsmType")
    private String hsmType;

    public Integer getSlotID() {
        return slotID;
    }

    public String getSlotLabel() {
        return slotLabel;
    }

    public String getPin() {
        return pin;
    }

    public Long getSessionNumber() {
        return sessionNumber;
    }

    public String getCertificateSerial() {
        return certificateSerial;
    }

    public String getHsmType() {
        return hsmType;
    }

    // Unboxes slotID into an int, so this throws NullPointerException when slotID is absent, while
    // getSlotID returns null.
    @Override
    public int slotID() {
        return slotID;
    }

    @Override
    public String slotLabel() {
        return slotLabel;
    }

    @Override
    public String pin() {
        return pin;
    }

    @Override
    public Long sessionNumber() {
        return sessionNumber;
    }

    @Override
    public String certificateSerial() {
        return certificateSerial;
    }

    @Override
    public String hsmType() {
        return hsmType;
    }
}

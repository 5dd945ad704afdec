/*
 * Jackson-mapped holder for the signature section: several Boolean flags, a PIN, algorithm names,
 * a grace period and a profile string. Unlike HsmConfig and PdfConfig, it has only the
 * KepSignatureConfig accessors and no JavaBean getters. Each boolean accessor unboxes a Boolean
 * field, so a read throws NullPointerException if its key is missing.
 */
package tr.gov.quabeto.kep.signature.config.yml.signature;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "forceStrictReferenceUse",
        "ignoreGrace",
        "validateCertBeforeSigning",
        "pin",
        "signatureAlg",
        "xmlSignatureMethod",
        "signingTime",
        "checkSignature",
        "turkishESigProfile"
})
public class SignatureConfig implements KepSignatureConfig, Serializable {

    @JsonProperty("forceStrictReferenceUse")
    private Boolean forceStrictReferenceUse;
    @JsonProperty("ignoreGrace")
    private Boolean ignoreGrace;
    // gracePeriod and validateTimestamp are bound but not listed in the property order, so Jackson
    // writes them after the listed fields. gracePeriod is a primitive long and is 0 when absent.
    @JsonProperty("gracePeriod")
    private long gracePeriod;
    @JsonProperty("validateCertBeforeSigning")
    private Boolean validateCertBeforeSigning;
    @JsonProperty("validateTimestamp")
    private Boolean validateTimestamp;
    @JsonProperty("pin")
    private String pin;
    @JsonProperty("signatureAlg")
    private String signatureAlg;
    @JsonProperty("xmlSignatureMethod")
    private String xmlSignatureMethod;
    @JsonProperty("signingTime")
    private Boolean signingTime;
    @JsonProperty("checkSignature")
    private Boolean checkSignature;
    @JsonProperty("turkishESigProfile")
    private String turkishESigProfile;

    @Override
    public boolean forceStrictReferenceUse() {
        return forceStrictReferenceUse;
    }

    @Override
    public boolean ignoreGrace() {
        return ignoreGrace;
    }

    // Returns the primitive field, so this accessor never throws, even when gracePeriod is absent.
    @Override
    public long gracePeriod() {
        return gracePeriod;
    }

    @Override
    public boolean validateCertBeforeSigning() {
        return validateCertBeforeSigning;
    }

    @Override
    public boolean validateTimestamp() {
        return validateTimestamp;
    }

    // Returned as read, so an absent pin gives null.
    @Override
    public String pin() {
        return pin;
    }

    @Override
    public String signatureAlg() {
        return signatureAlg;
    }

    @Override
    public String xmlSignatureMethod() {
        return xmlSignatureMethod;
    }

    @Override
    public boolean signingTime() {
        return signingTime;
    }

    @Override
    public String turkishESigProfile() {
        return turkishESigProfile;
    }

    @Override
    public boolean checkSignature() {
        return checkSignature;
    }
}

// Replaces the e-signature API's EParameters: keys of the parameter maps given to signing, conversion and validation.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

public class EParameters {
    public static final String P_VALIDATE_CERTIFICATE_BEFORE_SIGNING = "P_VALIDATE_CERTIFICATE_BEFORE_SIGNING";
    public static final String P_FORCE_STRICT_REFERENCE_USE = "P_FORCE_STRICT_REFERENCE_USE";
    public static final String P_VALIDATE_TIMESTAMP_WHILE_SIGNING = "P_VALIDATE_TIMESTAMP_WHILE_SIGNING";
    public static final String P_SIGNING_TIME = "P_SIGNING_TIME";
    public static final String P_TOLERATE_SIGNING_TIME_BY_SECONDS = "P_TOLERATE_SIGNING_TIME_BY_SECONDS";
    public static final String P_GRACE_PERIOD = "P_GRACE_PERIOD";
    public static final String P_IGNORE_GRACE = "P_IGNORE_GRACE";
    public static final String P_TSS_INFO = "P_TSS_INFO";
    public static final String P_CERT_VALIDATION_POLICY = "P_CERT_VALIDATION_POLICY";
    public static final String P_EXTERNAL_CONTENT = "P_EXTERNAL_CONTENT";
}

// Replaces the e-signature API's AllEParameters: the keys of EParameters (same strings) and the keys the attributes read.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

public class AllEParameters extends EParameters {
    public static final String P_SIGNING_CERTIFICATE = "P_SIGNING_CERTIFICATE";
    public static final String P_CONTENT_TYPE = "P_CONTENT_TYPE";
    public static final String P_CERT_VALIDATION_POLICIES = "P_CERT_VALIDATION_POLICIES";
    public static final String P_CONTENT = "P_CONTENT";
    public static final String P_DIGEST_ALGORITHM = "P_DIGEST_ALGORITHM";
    public static final String P_SIGNER_INFO = "P_SIGNER_INFO";
    public static final String P_CERTIFICATE_REVOCATION_LIST = "P_CERTIFICATE_REVOCATION_LIST";
    public static final String P_SIGNED_DATA = "P_SIGNED_DATA";
}

// Replaces the e-ID card command library's authentication kinds; each carries the ISO 7816-4 usage
// qualifier (tag 95) of the authentication template it sets.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

public enum AuthenticationType {
    /** Role authentication that also sets up secure messaging: external authentication, SM command and response. */
    ROLE_AUTH_SM(0xB0);

    public final byte usageQualifier;

    AuthenticationType(int aUsageQualifier) {
        usageQualifier = (byte) aUsageQualifier;
    }
}

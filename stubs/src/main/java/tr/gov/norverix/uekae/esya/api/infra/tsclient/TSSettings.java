// Replaces the e-signature API's TSSettings: the settings of an RFC 3161 time-stamp server (address, customer,
// password, digest algorithm of the message imprint), read by TSClient.
package tr.gov.norverix.uekae.esya.api.infra.tsclient;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public class TSSettings {

    private final String mHostUrl;
    private final int mCustomerId;
    private final String mCustomerPassword;
    private final DigestAlg mDigestAlg;

    public TSSettings(String aHostUrl, int aCustomerId, String aCustomerPassword, DigestAlg aDigestAlg) {
        mHostUrl = aHostUrl;
        mCustomerId = aCustomerId;
        mCustomerPassword = aCustomerPassword;
        mDigestAlg = aDigestAlg;
    }

    public String getHostUrl() {
        return mHostUrl;
    }

    public int getCustomerID() {
        return mCustomerId;
    }

    public String getCustomerPassword() {
        return mCustomerPassword;
    }

    /** The digest algorithm of the message imprint; SHA-256 when none was given. */
    public DigestAlg getDigestAlg() {
        return mDigestAlg != null ? mDigestAlg : DigestAlg.SHA256;
    }
}

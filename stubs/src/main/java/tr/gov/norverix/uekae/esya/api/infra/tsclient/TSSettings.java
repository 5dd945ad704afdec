// Replaces the e-signature API's TSSettings: the settings of a time-stamp server (address, customer, digest); the
// time-stamp client that reads them comes with the time-stamp levels.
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
}

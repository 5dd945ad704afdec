// Replaces SignatureMethod of the e-signature API's XML signature part: XML signature algorithm URIs with the
// signature algorithm the signer must use for them.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;

public enum SignatureMethod {
    RSA_SHA256("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", SignatureAlg.RSA_SHA256),
    RSA_SHA384("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", SignatureAlg.RSA_SHA384),
    RSA_SHA512("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", SignatureAlg.RSA_SHA512),
    ECDSA_SHA256("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", SignatureAlg.ECDSA_SHA256),
    ECDSA_SHA384("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", SignatureAlg.ECDSA_SHA384),
    ECDSA_SHA512("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", SignatureAlg.ECDSA_SHA512);

    private final String mUrl;
    private final SignatureAlg mAlgorithm;

    SignatureMethod(String aUrl, SignatureAlg aAlgorithm) {
        mUrl = aUrl;
        mAlgorithm = aAlgorithm;
    }

    public String getUrl() {
        return mUrl;
    }

    public SignatureAlg getAlgorithm() {
        return mAlgorithm;
    }
}

// Replaces DigestMethod of the e-signature API's XML signature part: XML signature digest URIs with the matching
// digest algorithm.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public enum DigestMethod {
    SHA_256(javax.xml.crypto.dsig.DigestMethod.SHA256, DigestAlg.SHA256),
    SHA_384("http://www.w3.org/2001/04/xmldsig-more#sha384", DigestAlg.SHA384),
    SHA_512(javax.xml.crypto.dsig.DigestMethod.SHA512, DigestAlg.SHA512);

    private final String mUrl;
    private final DigestAlg mAlgorithm;

    DigestMethod(String aUrl, DigestAlg aAlgorithm) {
        mUrl = aUrl;
        mAlgorithm = aAlgorithm;
    }

    public String getUrl() {
        return mUrl;
    }

    public DigestAlg getAlgorithm() {
        return mAlgorithm;
    }

    /** The constant of an XML signature digest URI, or null. */
    public static DigestMethod fromUrl(String aUrl) {
        for (DigestMethod method : values()) {
            if (method.mUrl.equals(aUrl)) {
                return method;
            }
        }
        return null;
    }
}

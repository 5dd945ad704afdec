// Replaces Transform of the e-signature API's XML signature model: one transform of a reference, by algorithm URI.
package tr.gov.norverix.uekae.esya.api.xmlsignature.model;

import tr.gov.norverix.uekae.esya.api.xmlsignature.Context;

public class Transform {
    private final String mAlgorithm;

    public Transform(Context aContext, String aAlgorithm) {
        mAlgorithm = aAlgorithm;
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }
}

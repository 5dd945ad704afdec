// Replaces TransformType of the e-signature API's XML signature part: the transforms of a reference by their URIs.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import javax.xml.crypto.dsig.Transform;

public enum TransformType {
    ENVELOPED(Transform.ENVELOPED);

    private final String mUrl;

    TransformType(String aUrl) {
        mUrl = aUrl;
    }

    public String getUrl() {
        return mUrl;
    }
}

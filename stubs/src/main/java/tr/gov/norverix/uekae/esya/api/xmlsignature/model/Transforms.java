// Replaces Transforms of the e-signature API's XML signature model: the transforms of a reference, in order.
package tr.gov.norverix.uekae.esya.api.xmlsignature.model;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.xmlsignature.Context;

public class Transforms {
    private final List<Transform> mTransforms = new ArrayList<>();

    public Transforms(Context aContext) {
    }

    public void addTransform(Transform aTransform) {
        mTransforms.add(aTransform);
    }

    public List<Transform> getTransforms() {
        return mTransforms;
    }
}

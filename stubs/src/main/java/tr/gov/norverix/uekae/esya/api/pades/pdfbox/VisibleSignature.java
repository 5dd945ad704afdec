// Replaces the e-signature API's pades.pdfbox.VisibleSignature: how a signature shows on a page (an image filling
// a panel of a page, and the signer's location).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.io.IOException;
import java.io.InputStream;

public class VisibleSignature {

    private String mLocation;
    private int mPage = 1;
    private SignaturePanel mPanel;
    private InputStream mImage;

    public void setLocation(String aLocation) {
        mLocation = aLocation;
    }

    /** aPage counts from 1. */
    public void setPosition(int aPage, SignaturePanel aPanel) {
        mPage = aPage;
        mPanel = aPanel;
    }

    /** The appearance: an image (PNG, JPEG, ...) drawn over the whole panel. */
    public void setImage(InputStream aImage) {
        mImage = aImage;
    }

    String getLocation() {
        return mLocation;
    }

    int getPage() {
        return mPage;
    }

    SignaturePanel getPanel() {
        return mPanel;
    }

    byte[] readImage() throws IOException {
        return mImage == null ? null : mImage.readAllBytes();
    }
}

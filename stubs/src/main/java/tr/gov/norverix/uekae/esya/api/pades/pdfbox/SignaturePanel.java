// Replaces the e-signature API's pades.pdfbox.SignaturePanel: the rectangle of a visible signature on its page, in
// PDF points from the page's lower left corner (x, y: the rectangle's lower left corner).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

public class SignaturePanel {

    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;

    public SignaturePanel(int aX, int aY, int aWidth, int aHeight) {
        mX = aX;
        mY = aY;
        mWidth = aWidth;
        mHeight = aHeight;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}

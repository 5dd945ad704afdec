/*
 * Holds the page and box of a visible PDF signature; construction takes a corner and a size, while
 * getWidth and getHeight return the opposite corner's coordinates.
 */
package tr.gov.quabeto.kep.signature.norverix.pdf;

/**
 * Where a visible PDF signature goes: a page (from 1) and a box given as its lower left corner
 * (x, y) and its size, in PDF points from the page's lower left corner. The getters give the box
 * the way iText's Rectangle(llx, lly, urx, ury) takes it: getX/getY the lower left corner,
 * getWidth/getHeight the upper right one (x + width, y + height).
 */
public class NorverixPosition {

    private final int page;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    /**
     * Example: new NorverixPosition(1, 50, 700, 150, 40) gives getX 50, getY 700, getWidth 200 and
     * getHeight 740.
     */
    public NorverixPosition(int page, int x, int y, int width, int height) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getPage() {
        return page;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** The right edge: x + width. */
    public int getWidth() {
        return x + width;
    }

    /** The top edge: y + height. */
    public int getHeight() {
        return y + height;
    }
}

/*
 * PDF signature settings: a visibility flag, the text fields, an image, a page and a placement
 * rectangle.
 */
package tr.gov.quabeto.kep.signature.common.config.signature;

public interface KepPdfSignatureConfig {

    boolean visibleSignature();

    String location();

    String reason();

    String contact();

    String text();

    String image();

    int page();

    int x();

    int y();

    int width();

    int height();
}

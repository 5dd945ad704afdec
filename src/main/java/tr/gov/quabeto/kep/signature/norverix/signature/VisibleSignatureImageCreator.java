/*
 * Renders a visible-signature picture as PNG bytes. createImage sizes a white RGB canvas to the
 * panel and frames it. It draws the optional logo at the left, then tries font sizes from large to
 * small until wrap's line split fits the space beside the logo, and draws those lines centred
 * vertically. The logo is located through ResourceUtils.getURL, and wrap is the only helper
 * createImage calls.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import tr.gov.quabeto.kep.signature.utility.ResourceUtils;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.SignaturePanel;

/**
 * Draws the image of a visible PDF signature: a framed white panel with the optional picture
 * (logo) on the left and the text wrapped beside it, at the panel's proportions.
 */
public final class VisibleSignatureImageCreator {

    private static final Logger LOGGER = Logger.getLogger(VisibleSignatureImageCreator.class);

    /** Pixels drawn per PDF point, so the image stays sharp when the viewer zooms. */
    private static final int SCALE = 4;

    private VisibleSignatureImageCreator() {
    }

    /**
     * Returns the PNG of the signature panel. imagePath (a file, URL or "classpath:" name; null or
     * empty for none) is drawn at most size big, in points; the text fills the rest.
     */
    public static byte[] createImage(String imagePath, String text, SignaturePanel panel, Dimension size) throws IOException {
        // A panel of zero or negative size still yields a 4 by 4 pixel canvas, since BufferedImage
        // rejects sizes below 1; a 200 by 50 point panel becomes 800 by 200 pixels.
        int width = Math.max(1, panel.getWidth()) * SCALE;
        int height = Math.max(1, panel.getHeight()) * SCALE;
        BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0, 51, 102));
        g.setStroke(new BasicStroke(SCALE));
        // The stroke is centred on its path, so insetting it by SCALE / 2 keeps the whole 4 pixel
        // border inside the canvas.
        g.drawRect(SCALE / 2, SCALE / 2, width - SCALE, height - SCALE);

        int margin = 2 * SCALE;
        int textLeft = margin;
        if (imagePath != null && !imagePath.isEmpty()) {
            BufferedImage logo = ImageIO.read(ResourceUtils.getURL(imagePath));
            // ImageIO.read returns null when no installed reader knows the format, so that case is
            // turned into an IOException here.
            if (logo == null) {
                throw new IOException("Resim okunamadı: " + imagePath);
            }
            // Example: an 800x200 pixel panel (inner height 184), size 40x40 points (160 pixels)
            // and a 400x200 logo give fit = min(160/400, 160/200) = 0.4, a 160x80 logo at y 60 and
            // text from x 176; a smaller logo is enlarged the same way.
            double fit = Math.min(Math.min(size.width * SCALE, height - 2 * margin) / (double) logo.getWidth(),
                    Math.min(size.height * SCALE, height - 2 * margin) / (double) logo.getHeight());
            int logoWidth = (int) (logo.getWidth() * fit);
            int logoHeight = (int) (logo.getHeight() * fit);
            g.drawImage(logo, margin, (height - logoHeight) / 2, logoWidth, logoHeight, null);
            textLeft = 2 * margin + logoWidth;
        }

        // The largest font (at most 12 points) with which the wrapped text fits the space left.
        int textWidth = width - textLeft - margin;
        int textHeight = height - 2 * margin;
        List<String> lines = new ArrayList<>();
        FontMetrics metrics = null;
        // 48 down to 8 pixels is 12 down to 2 points; if none fits, the text is drawn at 8 pixels
        // with that last wrap. Empty or null text gives no lines and stops at the first size.
        for (int points = 12 * SCALE; points >= 2 * SCALE; points--) {
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, points));
            metrics = g.getFontMetrics();
            lines = wrap(text == null ? "" : text, metrics, textWidth);
            if (lines.size() * metrics.getHeight() <= textHeight) {
                break;
            }
        }
        g.setColor(Color.BLACK);
        // Baseline of the first line: the block's spare height is split evenly above and below it.
        int y = margin + (textHeight - lines.size() * metrics.getHeight()) / 2 + metrics.getAscent();
        for (String line : lines) {
            g.drawString(line, textLeft, y);
            y += metrics.getHeight();
        }
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(canvas, "png", out);
        LOGGER.debug("Görünür imza resmi: " + width + "x" + height + " piksel, " + lines.size() + " satır");
        return out.toByteArray();
    }

    /**
     * Greedy wrap on whitespace: a word goes to a new line when adding it would pass width. A word
     * wider than width stays whole on its own line, and the empty token from leading whitespace
     * adds nothing.
     */
    private static List<String> wrap(String text, FontMetrics metrics, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split("\\s+")) {
            if (line.length() > 0 && metrics.stringWidth(line + " " + word) > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }
}

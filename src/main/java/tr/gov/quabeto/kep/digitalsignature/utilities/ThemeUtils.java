/*
 * Sets the Swing look and feel by class name, with one fallback name and a logged warning instead
 * of an exception.
 */
package tr.gov.quabeto.kep.digitalsignature.utilities;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Uygulamanın görünümünü (Look and Feel) ayarlar.
 */
public final class ThemeUtils {

    private static final Logger LOGGER = Logger.getLogger(ThemeUtils.class);

    private ThemeUtils() {

    }

    /**
     * Verilen Look and Feel sınıfını uygular. Eski "com.sun.java.swing.plaf" paketindeki sınıf yoksa
     * "javax.swing.plaf" altındaki karşılığı denenir; o da yoksa varsayılan görünüm kalır.
     */
    public static void applyTheme(String lafClassName) {
        try {
            UIManager.setLookAndFeel(lafClassName);
        } catch (Exception e) {
            try {
                // Example: com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel becomes
                // javax.swing.plaf.nimbus.NimbusLookAndFeel; a name without the old prefix is
                // retried unchanged.
                UIManager.setLookAndFeel(lafClassName.replace("com.sun.java.swing.plaf.", "javax.swing.plaf."));
            } catch (Exception ex) {
                // Only logged, so callers never see a theme failure.
                LOGGER.warn("Tema uygulanamadı: " + lafClassName, ex);
            }
        }
    }
}

package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.iface;

import java.util.Locale;

/**
 * Operasyonel modülde kullanılacak bazı locale, değişken vs değerlerin yer aldığı sınıf.
 *
 */
public final class ModelConstants {

    private ModelConstants() {
    }

    /**
     * Türkçe harf kullanılması durumları için kullanılacak locale
     */
    public static final Locale LOCALE_TR = new Locale("tr", "TR");
}

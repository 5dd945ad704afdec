package tr.gov.quabeto.kep.signature.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time veya Date ile ilgili işlemler için bu sınıf kullanılır.
 */
public final class TimeUtils {

    /**
     * Tarih formatı.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Saat formatı.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    private TimeUtils() {
    }

    /**
     * İçinde bulunulan saat ve tarihi döndürür.
     * @return Anlık tarih ve saat
     */
    public static Calendar getCurrentTime() {
        return Calendar.getInstance();
    }

    /**
     * İçinde bulunulan saat ve tarihi "dd.MM.yyyy HH:mm.ss" formatında döndürür.
     * @return Anlık tarih ve saat
     */
    public static String formattedTime() {
        // A new formatter is created per call. Seconds follow a dot, not a colon, in this pattern.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm.ss");
        return formattedTime(dateFormat);
    }

    /**
     * İçinde bulunulan saat ve tarihi belirlenen formatta döndürür.
     * @return Anlık tarih ve saat
     */
    public static String formattedTime(DateFormat dateFormat) {
        // Calendar.getInstance uses the JVM default time zone and locale.
        return dateFormat.format(getCurrentTime().getTime());
    }

    /**
     * Verili saat değerini belirlenen formatta döndürür.
     * @param time Verilen saat
     * @return Verilen saat
     */
    public static String formattedTime(Date time, DateFormat dateFormat) {
        return dateFormat.format(time);
    }

    /**
     * Verili saatin sadece saat değerini döndürür.
     * @param calendar Verili saat
     * @return Verili saatin saat kısmı
     */
    public static synchronized String getHour(Calendar calendar) {
        // 24-hour clock without seconds, e.g. "14:05".
        return TIME_FORMAT.format(calendar.getTime());
    }

    /**
     * Verili tarihin sadece tarih değerini döndürür.
     * @param calendar Verili tarih
     * @return Verili tarihin tarih kısmı
     */
    public static synchronized String getDate(Calendar calendar) {
        // Uses slashes as separators, unlike the dotted pattern in formattedTime.
        return DATE_FORMAT.format(calendar.getTime());
    }

}

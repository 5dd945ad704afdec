/*
 * Builds the Turkish login commitment text, inserting the current date as dd.MM.yyyy and the
 * current time as HH:mm.
 */
package tr.gov.quabeto.kep.digitalsignature.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LoginContract {
    private LoginContract() {

    }

    public static String getTaahhutname() {
        // Changes a JVM-wide system property, which all code in the process can see, each time the
        // text is built.
        System.setProperty("user.timezone", "Turkey");
        // New formatters are created on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");

        return
                "Posta ve Telgraf Teşkilatı A.Ş. tarafından KEP hesabına, 25/08/2013 tarih ve 28036 sayılı Resmi Gazete'de yayımlanan Kayıtlı Elektronik Posta Sistemine İlişkin Usul Ve Esaslar Hakkında Yönetmelik'in 16'ıncı maddesinin (1)'inci fıkrasının b) bendi uyarınca Posta ve Telgraf Teşkilatı A.Ş. tarafından sunulan güvenli kimlik doğrulama sistemini kullanarak " +
                        dateformat.format(new Date()) +
                        " tarih ve saat " +
                        hourFormat.format(new Date()) +
                        " itibarıyla elektronik imzam ile giriş yapacağımı kabul ve taahhüt ederim.";
    }

}

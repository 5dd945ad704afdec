package tr.gov.quabeto.kep.digitalsignature.utilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** CL11: the login consent text carries the current date and time. */
class LoginContractTest {
    @Test
    void cl11ConsentTextHasCurrentDateAndTime() {
        String text = LoginContract.getTaahhutname();
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertTrue(text.contains(" " + today + " tarih ve saat "), text);
        assertTrue(text.matches(".* tarih ve saat \\d{2}:\\d{2} itibarıyla elektronik imzam ile giriş yapacağımı kabul ve taahhüt ederim\\."), text);
    }
}

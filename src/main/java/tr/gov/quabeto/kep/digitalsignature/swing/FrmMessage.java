/*
 * Shows a button-less message dialog over the applet while background work runs; the caller shows
 * it before the work starts and hides it when the work ends.
 */
package tr.gov.quabeto.kep.digitalsignature.swing;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Uzun süren işlemler sırasında gösterilen, işlemi bekletmeyen "lütfen bekleyiniz" penceresi.
 */
public class FrmMessage extends JDialog {

    public FrmMessage(FrmApplet parent, String message, int messageType, String title) {
        // false makes the dialog non-modal, so showMessage returns at once and the caller keeps
        // running.
        super(parent, title, false);
        // The user cannot close it; only hideMessage removes it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // An empty options array makes the JOptionPane show no buttons.
        setContentPane(new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null, new Object[0]));
        pack();
        setLocationRelativeTo(parent);
    }

    public void showMessage() {
        setVisible(true);
    }

    /**
     * Pencereyi kapatır; hiç gösterilmemiş olsa da çağrılabilir.
     */
    public void hideMessage() {
        dispose();
    }
}

/*
 * Shows a modal Swing message dialog built from a JOptionPane, placed relative to
 * FrmApplet.frmApplet and kept on top when FrmApplet.alwaysTop is set. The setVisible call blocks
 * until the user closes the dialog, and the dialog is then disposed.
 */
package tr.gov.quabeto.kep.digitalsignature.utilities;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import tr.gov.quabeto.kep.digitalsignature.swing.FrmApplet;

public final class JavaFXUtils {

    private JavaFXUtils() {

    }

    public static void showMessage(int messageType, String message, String title) {
        JOptionPane msg = new JOptionPane(message, messageType);
        JDialog jDialog = msg.createDialog(title);
        jDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jDialog.setModal(true);
        jDialog.setLocationRelativeTo(FrmApplet.frmApplet);
        jDialog.setAlwaysOnTop(FrmApplet.alwaysTop);
        jDialog.setVisible(true);
        jDialog.dispose(); // A hidden but undisposed dialog keeps the program running after "İptal".
    }
}

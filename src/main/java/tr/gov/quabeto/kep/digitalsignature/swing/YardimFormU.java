/*
 * Opens the help window titled Yardım, letting FrmApplet.createUI fill it and then sizing it to
 * its contents.
 */
package tr.gov.quabeto.kep.digitalsignature.swing;

import javax.swing.JFrame;

/**
 * Yardım penceresi: /yardim.html sayfasını gösterir.
 */
public class YardimFormU extends JFrame {

    public YardimFormU() {
        super("Yardım");
        FrmApplet.createUI(this);
        pack();
    }
}

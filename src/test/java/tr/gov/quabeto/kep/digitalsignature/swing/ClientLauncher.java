/*
 * Starts the client by hand, installing the test licence before FrmApplet.main runs, as the tests
 * do.
 */
package tr.gov.quabeto.kep.digitalsignature.swing;

import tr.gov.quabeto.kep.signature.norverix.TestLicence;

/** Test-side launcher for trying the client by hand behind the licence check: sets the licence as the tests do. */
public final class ClientLauncher {

    private ClientLauncher() {
    }

    public static void main(String[] args) {
        TestLicence.install();
        FrmApplet.main(args);
    }
}

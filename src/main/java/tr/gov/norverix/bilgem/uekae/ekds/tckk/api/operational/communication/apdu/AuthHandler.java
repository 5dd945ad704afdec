/*
 * Fixes the algorithm choices for the card's authentication commands and forwards them to the
 * commander supplied by the base class. Every external and internal authentication here uses
 * ISO_9796_2_S_1 with SHA_256. Subclasses such as DataSigner call the package-private PIN checks
 * before signing.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.Algorithm;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.AuthenticationType;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;

public class AuthHandler extends BaseApduCommands {

    protected AuthHandler(IServiceContainer serviceContainer) {

        super(serviceContainer);
    }

    /**
     * A null keyRef selects verification against the root certificate; any other value verifies
     * cert as a CV certificate under that key reference.
     */
    protected void verifyCertificate(byte[] keyRef, byte[] cert) throws TCKKAPIException {

        if (keyRef == null) {
            getTckkCommander().verifyByRootCertificate(cert);
        }
        else {
            getTckkCommander().verifyCvCertificate(keyRef, cert);
        }
    }

    protected void externalAuthForRole(byte[] signature, byte[] keyRef) throws TCKKAPIException {

        // Differs from externalAuthForSm only in that no extra byte argument is passed to
        // externalAuthenticate.
        getTckkCommander().externalAuthenticate(Algorithm.ISO_9796_2_S_1, Algorithm.SHA_256, keyRef, signature);
    }
    protected void externalAuthForRolePartI(byte[] keyRef) throws TCKKAPIException {

        getTckkCommander().externalAuthenticateforRoleI(Algorithm.ISO_9796_2_S_1, Algorithm.SHA_256, keyRef,(byte)0, AuthenticationType.ROLE_AUTH_SM);
    }
    protected void externalAuthForRolePartII(byte[] signedData, byte[] keyRef) throws TCKKAPIException {

        getTckkCommander().externalAuthenticateforRoleII(Algorithm.ISO_9796_2_S_1, Algorithm.SHA_256, keyRef,(byte)0, signedData);
    }

    protected void externalAuthForSm(byte[] signature, byte[] keyRef) throws TCKKAPIException {

        getTckkCommander().externalAuthenticate(Algorithm.ISO_9796_2_S_1, Algorithm.SHA_256, keyRef, (byte) 0x02, signature);
    }

    protected byte[] internalAuth(byte[] data) throws TCKKAPIException {

        // This overload calls the commander's internalAuthenticate without a key reference; the
        // overload below adds one, and both pass the same 0x02 byte.
        return getTckkCommander().internalAuthenticate(Algorithm.ISO_9796_2_S_1, Algorithm.SHA_256, (byte) 0x02, data);
    }

    protected byte[] internalAuth(byte[] data, byte[] keyRef) throws TCKKAPIException {

        return getTckkCommander().internalAuthenticate(Algorithm.ISO_9796_2_S_1, Algorithm.SHA_256, keyRef, (byte) 0x02, data);
    }

    /**
     * The four arrays are passed unchanged; ApduCommunication.endSecureCommunication reverses this
     * on the same commander.
     */
    public void startSecureCommunication(byte[] kIcc, byte[] rIcc, byte[] kIfd, byte[] rIfd) throws TCKKAPIException {

        getTckkCommander().activateSecureCommunication(kIcc, rIcc, kIfd, rIfd);
    }

    public byte[] getChallenge() throws TCKKAPIException {

        return getTckkCommander().getChallenge();
    }

    public byte[] getCardSerialNo() throws TCKKAPIException {

        return getTckkCommander().getSerialNumber();
    }

    /**
     * Both overloads pass global through. This one sends the PIN bytes, while the one below uses
     * the PIN pad command.
     */
    final void verifyPin(byte pinId, byte[] pin, boolean global) throws TCKKAPIException {

        getTckkCommander().verifyPin(pinId, pin, global);
    }

    final void verifyPin(byte pinId, boolean global) throws TCKKAPIException {

        getTckkCommander().verifyPinWithPinPad(pinId, global);
    }
}

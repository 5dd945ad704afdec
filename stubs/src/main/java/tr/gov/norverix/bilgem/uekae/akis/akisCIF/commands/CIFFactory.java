// Replaces the e-ID card command library's factory: the command set of the card behind a transmitter.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;

public final class CIFFactory {

    private CIFFactory() {
    }

    /** The commands for the card; every card served here takes the plain ISO 7816-4 set. */
    public static AbstractAkisCommands getAkisCIFInstance(ICommandTransmitter transmitter) {
        if (transmitter == null) {
            throw new IllegalArgumentException("transmitter");
        }
        return new AbstractAkisCommands(transmitter) {
        };
    }
}

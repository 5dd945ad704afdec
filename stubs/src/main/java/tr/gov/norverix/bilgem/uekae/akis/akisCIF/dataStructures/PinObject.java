// Replaces the e-ID card command library's PIN object, as readPIN returns it: its header with the counters.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

public class PinObject {

    public final PinHeader header;

    public PinObject(PinHeader aHeader) {
        header = aHeader;
    }
}

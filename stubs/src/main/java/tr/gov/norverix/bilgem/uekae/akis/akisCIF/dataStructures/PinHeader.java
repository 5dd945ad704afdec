// Replaces the e-ID card command library's PIN object header: the tries left before the PIN blocks and
// the uses left (for a PUK: how many more times it may unblock the PIN).
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

public class PinHeader {

    public final int remTryCount;

    public final int remUsageCount;

    public PinHeader(int aRemTryCount, int aRemUsageCount) {
        remTryCount = aRemTryCount;
        remUsageCount = aRemUsageCount;
    }
}

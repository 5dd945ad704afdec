// Replaces the e-ID card command library's algorithm names; each carries the reference byte that the
// library puts in the cryptographic mechanism (tag 80) of MANAGE SECURITY ENVIRONMENT.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

public enum Algorithm {
    ISO_9796_2_S_1(0x01),
    PKCS_PSS(0x02),
    SHA_256(0x40);

    public final byte reference;

    Algorithm(int aReference) {
        reference = (byte) aReference;
    }
}
